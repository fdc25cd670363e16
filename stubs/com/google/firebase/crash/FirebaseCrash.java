// Stand-in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash): a non-fatal
// report goes to the log instead of a crash server.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Non-fatal report", throwable);
    }
}
