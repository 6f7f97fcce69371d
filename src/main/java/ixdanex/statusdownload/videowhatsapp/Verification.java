/*
 * Verifies a phone number by SMS code through Firebase phone auth, then posts the user's
 * registration details to the server. onCreate builds the views, starts the 30-second resend
 * countdown and creates the verification callbacks before reading the intent extras, because
 * startVerification passes those callbacks to verifyPhoneNumber. If READ_SMS is not granted, the
 * first start stops to ask for it, and onRequestPermissionsResult restarts with
 * triggerVerification true. The code arrives either through onVerificationCompleted or typed into
 * onSubmitClicked. Both paths end in signInWithCredential, whose success launches RegisterTask to
 * upload name, gender and mobile.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ixdanex.statusdownload.videowhatsapp.util.AppConfig;

import net.gotev.uploadservice.MultipartUploadRequest;

public class Verification extends AppCompatActivity {

    /**
     * The registration endpoint is the configured base URL with "/register" appended.
     */
    private static final String registerUrl = AppConfig.BASE_URL + "/register";

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;


    /* Phone number verification variables */
    String gender;
    /**
     * Set by onCodeSent; until it is non-null, onSubmitClicked does not try to sign in.
     */
    String verificationId;
    /**
     * mobile, name, phone and gender (taken from the "prefix" extra) are copied from the intent in
     * readIntentExtras. RegisterTask posts name, gender and mobile, while phone is used to build
     * the dialled number.
     */
    String mobile;
    String name;
    String phone;
    private FirebaseAuth auth;

    /* Log tag for this class */
    private String logTag = "OPTVAERIFY";

    /* Resend token is used when we want to resend the token for same number */
    private PhoneAuthProvider.ForceResendingToken resendToken;


    /**
     * Start a phone number verification
     *
     * @param phoneNumber - String representation of phone number
     * @param triggerVerification - verify without asking for the SMS permission first
     * @param countryCode - Country dialing code
     */
    void startVerification(String phoneNumber, boolean triggerVerification, String countryCode) {

        // Only the untriggered first call checks the permission; it requests READ_SMS and returns.
        // The result callback calls back in with triggerVerification true, so verification starts
        // whether or not the permission was granted.
        if(!triggerVerification && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_SMS}, 0);

            hideProgress();

            return;

        }

        // The number is dialled as "+" + country code + local number; for example, code "44" and
        // phone "12345" give "+4412345". The 60-second timeout bounds automatic code retrieval,
        // and results arrive on the callbacks built in onCreate.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+" + countryCode + phoneNumber, 60, TimeUnit.SECONDS, this, callbacks);
    }

    /**
     * This method is used when we use phone number/code to sign in
     *
     * @param credential - Firebase auth credential
     */
    private void signInWithCredential(PhoneAuthCredential credential) {

        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(Task<AuthResult> task) {

                if (task.isSuccessful()) {

                    Log.d(logTag, "signInWithCredential:success");
                    task.getResult().getUser();

                    // Sign-in succeeded, so the registration upload starts; its two string
                    // arguments are not read by uploadRegistration.
                    new Verification.RegisterTask().execute("", "");

                } else {

                    Log.w(logTag, "signInWithCredential:failure", task.getException());
                    // Only a rejected code marks numberText with an error; every failure restores
                    // the input and hides the spinner so the user can try again.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                        numberText.setError("Invalid code.");
                    }
                    setInputVisible(true);
                    hideProgress();
                }
            }
        });
    }

    /**
     * This method is used to resend the verification token to users phone number
     *
     * @param phoneNumber - String form of user phone number
     * @param token       - Resend token
     */
    private void verifyWithResendToken(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {

        // Passing the token saved by onCodeSent requests a new SMS for the same number; the number
        // must already carry "+" and the country code, as onResendClicked builds it.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, callbacks, token);

    }

    /**
     * This method is used to sign in users with verification code
     */
    private void signInWithCode(String verificationId, String code) {
        // Combines the id saved by onCodeSent with the typed code into a credential, then follows
        // the same sign-in path as automatic verification.
        signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code));
    }

    /**
     * Start resend timer for verification
     */
    TextView resendButton;

    /**
     * Disables and greys the resend label for 30 seconds while showing the seconds left, then
     * makes it clickable again in the primary colour.
     */
    private void startResendTimer() {

        resendButton.setClickable(false);
        resendButton.setTextColor(ContextCompat.getColor(this, R.color.sendotp_grey));

        new CountDownTimer(30000, 1000) {

            int lastSecond = 0;

            public void onTick(long millisUntilFinished) {

                // Rounds the remaining time to whole seconds; for example, 29,400 ms gives 29.4
                // and then 29. The label is rewritten only when that number changes, since ticks
                // can drift around the 1000 ms interval.
                float percent = ((float) millisUntilFinished) / 1000f;
                int seconds = Math.round(percent);

                if (seconds != lastSecond) {

                    lastSecond = Math.round(percent);
                    resendButton.setText("Resend Code ( " + lastSecond + " )");
                }
            }

            public void onFinish() {
                // This is the only place in the file that makes the resend label clickable again;
                // setInputVisible always turns it off.
                resendButton.setClickable(true);
                resendButton.setText("Resend Code");
                resendButton.setTextColor(ContextCompat.getColor(Verification.this, R.color.colorPrimary));
            }
        }.start();

    }

    /**
     * Hide the on-screen keyboard
     */
    private void hideKeyboard() {

        // The focused view supplies the window token; with nothing focused there is no keyboard to
        // hide.
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onBackPressed() {

        // After the default back handling, this opens Activity_login, and finishAffinity closes
        // this activity and those below it in the task, so back does not return here.
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), Activity_login.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Hides both the spinner and its text, whereas showProgress makes only the spinner visible
     * again.
     */
    void hideProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressIndicator);
        progressBar.setVisibility(View.INVISIBLE);

        TextView progressText = (TextView) findViewById(R.id.progressText);
        progressText.setVisibility(View.INVISIBLE);
    }

    void showProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressIndicator);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Static reference set in onCreate to the most recently created instance.
     */
    public static Activity currentActivity;

    public void onResendClicked() {
        startResendTimer();
        // Rebuilds the full number from the "code" extra and phone, and reuses the token saved by
        // onCodeSent.
        verifyWithResendToken("+" + getIntent().getStringExtra("code") + phone, resendToken);
    }

    TextView numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verification);

        /* Set static current activity variable */
        currentActivity = this;

        ActionBar actionBar = Verification.this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("OTP Verification");
        }

        numberText = (TextView) findViewById(R.id.numberText);
        resendButton = (TextView) findViewById(R.id.resend_timer);

        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onResendClicked();
            }
        });

        // Resend stays blocked for the first 30 seconds after the screen opens.
        startResendTimer();
        setInputVisible(true);

        /* Initialize Firebase instances */
        auth = FirebaseAuth.getInstance();

        /* Create callback that will be used to handle authentication state changes */
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Fires when the code is obtained without the user typing it, and signs in straight
            // away.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {

                Log.d(logTag, "onVerificationCompleted:" + credential);

                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {

                Log.w(logTag, "onVerificationFailed", e);

                // An invalid number marks numberText with an error, and an exceeded SMS quota
                // shows a snackbar; any other failure is only logged and leaves the screen
                // unchanged.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    numberText.setError("Invalid phone number.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // SMS quota exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {

                Log.d(logTag, "onCodeSent:" + verificationId);


                /* Save reference to these for future use */
                Verification.this.verificationId = verificationId;
                // Kept so that onSubmitClicked can build a credential and onResendClicked can
                // request a fresh SMS.
                Verification.this.resendToken = token;
            }
        };

        /* Verification may start right away, so the callbacks must exist first */
        readIntentWithoutSms();
    }

    /**
     * Fills the user fields from the extras, shows the full number and starts verification;
     * triggerVerification decides whether startVerification skips its READ_SMS check. With no
     * intent, nothing starts.
     */
    void readIntentExtras(boolean triggerVerification) {
        Intent intent = getIntent();

        if (intent != null) {
            phone = intent.getStringExtra("phone");
            String code = intent.getStringExtra("code");

            name = intent.getStringExtra("name");
            mobile = intent.getStringExtra("mobile");
            gender = intent.getStringExtra("prefix");


            TextView numberText = (TextView) findViewById(R.id.numberText);
            numberText.setText("+" + code + phone);

            startVerification(phone, triggerVerification, code);
        }
    }

    void readIntentWithSms() {
        readIntentExtras(true);
    }

    void readIntentWithoutSms() {
        readIntentExtras(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denial includes an empty result array, which the platform returns when the permission
        // request is cancelled.
        if (grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            // The rationale toast appears only when the system reports that one is due for the
            // first requested permission.
            boolean showRationale = permissions.length > 0
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            if (showRationale) {

                Toast.makeText(this, "This application needs permission to read your SMS to automatically verify your phone, you may disable the permission once you have been verified.", Toast.LENGTH_LONG).show();

            }

            setInputVisible(true);

        }

        // Runs on both grant and denial, so verification always continues after the prompt; the
        // request code is not checked.
        readIntentWithSms();
    }

    /**
     * Verify the inserted code
     */
    public void onSubmitClicked(View view) {

        String code = ((EditText) findViewById(R.id.inputCode)).getText().toString();

        // An empty entry is ignored without feedback.
        if (code.isEmpty()) return;

        hideKeyboard();

        // Before onCodeSent supplies an id, a tap only hides the keyboard.
        if (verificationId != null) {

            signInWithCode(verificationId, code);
            showProgress();

            TextView textView = (TextView) findViewById(R.id.textView);
            textView.setText("Verification in progress");

            // Hiding the input during sign-in blocks a second submit; signInWithCredential shows
            // it again on failure.
            setInputVisible(false);
        }
    }

    /**
     * Shows or hides the code entry container and focuses the field when shown. In both cases it
     * disables the resend label and leaves re-enabling to the timer.
     */
    void setInputVisible(boolean visible) {

        View view = findViewById(R.id.inputContainer);

        if (visible) {
            view.setVisibility(View.VISIBLE);

            EditText editText = (EditText) findViewById(R.id.inputCode);
            editText.requestFocus();
        } else {
            view.setVisibility(View.GONE);
        }

        TextView resendButton = (TextView) findViewById(R.id.resend_timer);
        resendButton.setClickable(false);

    }

    /**
     * Runs the registration upload off the main thread. doInBackground delegates to
     * uploadRegistration, and onPostExecute passes its result, always null, to the empty
     * onUploadResult.
     */
    public class RegisterTask extends AsyncTask<String, Void, String> {

        protected String uploadRegistration(String... list) {
            // A fresh random id is stored in the shared AppConfig.uploadId and passed as this
            // request's upload id.
            AppConfig.uploadId = UUID.randomUUID().toString();

            Intent intent = getIntent();

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            // The multipart POST sends name, gender, mobile and the app_id and keyword string
            // resources, with up to 3 retries; exceptions thrown while building or starting the
            // request are caught below.
            try {

                //noinspection ResultOfMethodCallIgnored
                new MultipartUploadRequest(getApplicationContext(), AppConfig.uploadId, registerUrl)
                        .setMethod("POST")
                        .setUtf8Charset()
                        .addParameter("name", name)
                        .addParameter("gender", gender)
                        .addParameter("mobile", mobile)
                        .addParameter("app_id", getString(R.string.app_id))
                        .addParameter("keyword", getString(R.string.keyword))
                        .setMaxRetries(3)
                        .setUsesFixedLengthStreamingMode(true)
                        .startUpload();
            } catch (final Exception exc) {
                // This code runs on the background thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), exc.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        protected void onUploadResult(String result) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... list) {
            return uploadRegistration(list);
        }

        @Override
        protected void onPostExecute(String result) {
            onUploadResult(result);
        }

    }
}
