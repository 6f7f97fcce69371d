// Stand-in for Firebase Auth (Firebase not served here): signs in with a phone credential when its
// code matches the one PhoneAuthProvider kept for that verification id; signOut() signs out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = credential == null || credential.verificationId == null
                ? null : PhoneAuthProvider.SENT_CODES.get(credential.verificationId);
        // The typed code is checked against the one kept in memory by PhoneAuthProvider, not sent
        // to Firebase's servers as the real sign-in does.
        if (sent == null || !sent[1].equals(credential.code)
                || !PhoneAuthProvider.SENT_CODES.remove(credential.verificationId, sent)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        FirebaseUser user = new FirebaseUser(sent[0]);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
