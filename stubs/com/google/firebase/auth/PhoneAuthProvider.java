// Stand-in for Firebase Auth's PhoneAuthProvider. verifyPhoneNumber "sends" a random 6-digit code:
// no SMS leaves the machine; the code is kept by FirebaseAuth and a test reads it with
// getSentCode(phoneNumber), the stand-in's SMS inbox. onCodeSent (or onVerificationFailed, for a
// number that is not 4-15 digits with an optional leading +) arrives on the main thread. There is no
// automatic retrieval, so onVerificationCompleted is never called.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseAuth auth;

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Every call sends a new code, with or without a resending token. */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // timeout, unit and activity are ignored. Callbacks arrive even after the activity stops,
        // and no auto-retrieval timeout follows, unlike the real provider, which scopes callbacks
        // to the activity.
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.replaceAll("[\\s()-]", "").matches("\\+?\\d{4,15}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // This is a plain FirebaseException. The real provider reports a bad number as
                    // FirebaseAuthInvalidCredentialsException, so a caller's check for that type
                    // never matches with this stub.
                    callbacks.onVerificationFailed(new FirebaseException("The format of the phone number is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (auth) {
            auth.verifications.put(verificationId, new String[]{phoneNumber, code});
            auth.lastCodes.put(phoneNumber, code);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** For tests: the last code sent to this number (as given to verifyPhoneNumber), or null. */
    public static String getSentCode(String phoneNumber) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            return auth.lastCodes.get(phoneNumber);
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken implements Parcelable {
        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel in) {
                return new ForceResendingToken();
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };

        ForceResendingToken() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
