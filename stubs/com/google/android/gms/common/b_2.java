// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), under the
// name the app calls it: a() getInstance, a(Context) isGooglePlayServicesAvailable, a(int)
// isUserResolvableError, b(Activity,int,int,OnCancelListener) showErrorDialogFragment, a(Activity)
// makeGooglePlayServicesAvailable. The stand-in's Play services are always there: SUCCESS (0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    /** getInstance */
    public static b_2 a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: ConnectionResult.SUCCESS. */
    public int a(Context context) {
        return 0;
    }

    /** isUserResolvableError: SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID. */
    public boolean a(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** showErrorDialogFragment: false when there is nothing the user can do about the error. */
    public boolean b(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (!a(errorCode)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .show();
        return true;
    }

    /** makeGooglePlayServicesAvailable */
    public Task<Void> a(Activity activity) {
        int status = a((Context) activity);
        return status == 0 ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new IllegalStateException("Google Play services unavailable: " + status));
    }
}
