// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), which
// can't be had here. The stand-in's Play services are always there: SUCCESS (0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** ConnectionResult.SUCCESS. */
    public int isGooglePlayServicesAvailable(Context context) {
        // This holds whatever the device, so makeGooglePlayServicesAvailable always completes with
        // success and error dialogs never appear. The real method checks the installed Play
        // services.
        return 0;
    }

    /** SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_INVALID. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** False when there is nothing the user can do about the error. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (!isUserResolvableError(errorCode)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener)
                .show();
        return true;
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int status = isGooglePlayServicesAvailable(activity);
        return status == 0 ? Tasks.<Void>forResult(null)
                : Tasks.<Void>forException(new IllegalStateException("Google Play services unavailable: " + status));
    }
}
