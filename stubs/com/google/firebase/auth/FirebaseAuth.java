// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), phone sign-in only. It holds
// the codes PhoneAuthProvider "sent" (one per verification id) for the running application; sign-in
// succeeds only with the code of a known verification, and the user stays signed in until signOut.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    /** verification id → {phone number, code} */
    final Map<String, String[]> verifications = new HashMap<>();
    /** phone number → the last code sent to it */
    final Map<String, String> lastCodes = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<FirebaseUser> signInWithCredential(PhoneAuthCredential credential) {
        String[] verification = verifications.get(credential.verificationId);
        if (verification == null || !verification[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseException("The verification code is invalid."));
        }
        // A verification is never removed, so its code keeps signing in for as long as the
        // application runs. The real service expires codes.
        currentUser = new FirebaseUser(verification[0]);
        return Tasks.forResult(currentUser);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
