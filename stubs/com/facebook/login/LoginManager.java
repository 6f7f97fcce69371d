// Stand-in for the Facebook SDK login manager (a sign-in service, not run here). There is no Facebook
// sign-in here: logOut() only clears the stand-in's logged-in state.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private volatile boolean loggedIn;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        loggedIn = false;
    }
}
