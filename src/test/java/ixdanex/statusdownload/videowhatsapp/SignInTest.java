package ixdanex.statusdownload.videowhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SignInTest extends AppTestSupport {

    private Intent continueFromLogin(String name, String mobile) {
        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        login.findViewById(R.id.rb_female).performClick();
        login.findViewById(R.id.btn_continue).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    private Verification verify(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        return Robolectric.buildActivity(Verification.class, intent).setup().get();
    }

    private String loggedCode() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider")) {
            last = item.msg.substring(item.msg.length() - 6);
        }
        return last;
    }

    private void enterCode(Verification verification, String code) {
        ((EditText) verification.findViewById(R.id.inputCode)).setText(code);
        verification.onSubmitClicked(null);
    }

    @Test
    public void signInWithTheSentCodeRegistersAndOpensMainPage() throws Exception {
        Intent intent = continueFromLogin("Meera", "9876543210");
        assertEquals(Verification.class.getName(), intent.getComponent().getClassName());
        assertEquals("9876543210", intent.getStringExtra("phone"));
        assertEquals("91", intent.getStringExtra("code"));
        assertEquals("Female", intent.getStringExtra("prefix"));

        final Verification verification = verify(intent);
        waitFor(() -> verification.verificationId != null);
        assertEquals("+919876543210", ((TextView) verification.findViewById(R.id.numberText)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg.contains(" +919876543210: "));
        enterCode(verification, loggedCode());

        final SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        waitFor(() -> !prefs.getString("user_id", "").isEmpty());
        String userId = prefs.getString("user_id", "");
        assertEquals("Meera", prefs.getString("user_name", ""));
        assertEquals("Female", BackendClient.all(api.form("/get_userinfo/1", "user_id", userId), "gender").get(0));
        Intent main = shadowOf(verification).getNextStartedActivity();
        assertEquals(Main_Activity_Page.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, main.getStringExtra("user_id"));
        assertTrue(verification.isFinishing());
    }

    @Test
    public void wrongCodeShowsInvalidCodeAndEmptyCodeDoesNothing() throws Exception {
        final Verification verification = verify(continueFromLogin("Meera", "9876543211"));
        waitFor(() -> verification.verificationId != null);
        enterCode(verification, "");
        assertNull(((TextView) verification.findViewById(R.id.numberText)).getError());
        String wrong = loggedCode().equals("000000") ? "111111" : "000000";
        enterCode(verification, wrong);
        final TextView number = (TextView) verification.findViewById(R.id.numberText);
        waitFor(() -> number.getError() != null);
        assertEquals("Invalid code.", number.getError().toString());
        assertFalse(verification.isFinishing());
        assertEquals(View.VISIBLE, verification.findViewById(R.id.inputContainer).getVisibility());
        assertEquals(View.INVISIBLE, verification.findViewById(R.id.progressIndicator).getVisibility());
    }

    @Test
    public void missingNameOrNumberIsMarkedOnTheField() {
        Activity_login login = Robolectric.buildActivity(Activity_login.class).setup().get();
        login.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please Enter Name", ((EditText) login.findViewById(R.id.et_name)).getError().toString());
        ((EditText) login.findViewById(R.id.et_name)).setText("Meera");
        login.findViewById(R.id.btn_continue).performClick();
        assertTrue(((EditText) login.findViewById(R.id.et_mobile)).getError() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
