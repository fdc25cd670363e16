// Stand-in for Firebase core's FirebaseException: the error the auth stand-in reports.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
