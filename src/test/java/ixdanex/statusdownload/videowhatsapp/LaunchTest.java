/*
 * Checks what the launcher activity does when it starts. With no saved user it stays open, shows
 * the phone sign-in text and the Continue button, and starts nothing. Once login("3") has stored a
 * user, it starts Main_Activity_Page and finishes itself.
 */
package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestSupport {

    @Test
    public void launcherShowsSignInForNewUser() {
        Activity_login activity = Robolectric.buildActivity(Activity_login.class).setup().get();
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Sign in with your phone") && shown.contains("Continue"));
        // A new user gets no activity started; sign-in happens on this screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launcherOpensMainPageForSavedUser() {
        login("3");
        Activity_login activity = Robolectric.buildActivity(Activity_login.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main_Activity_Page.class.getName(), next.getComponent().getClassName());
        // isFinishing confirms the launcher closes itself after handing over to the main page.
        assertTrue(activity.isFinishing());
    }
}
