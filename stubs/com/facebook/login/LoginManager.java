// Stand-in for the Facebook SDK login manager (SDK not served here). There is no Facebook
// sign-in here: b() (log out) only clears the stand-in's logged-in state.
package com.facebook.login;

public class m {
    private static final m INSTANCE = new m();
    private volatile boolean loggedIn;

    private m() {
    }

    public static m a() {
        return INSTANCE;
    }

    public void b() {
        loggedIn = false;
    }
}
