/*
 * Checks whether Google Play services can be used and reports the result through the two-method
 * Callback. A working installation calls onReady at once. An error the library can resolve shows
 * the library's dialog, which reports only onUnavailable, and only on cancel. Any other error asks
 * the user whether to install the services.
 */
package net.dradelio.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import net.dradelio.android.R;

/**
 * Check that Google Play services are available.
 *
 */
public class PlayServicesChecker {
    public interface Callback {
        void onReady();
        void onUnavailable();
    }

    public static void ensurePlayServices(final Activity activity, final Callback callback) {
        final com.google.android.gms.common.GoogleApiAvailability api = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int res = api.isGooglePlayServicesAvailable(activity);
        // A result of 0 is taken as ready, with no dialog shown.
        if (res == 0) {
            callback.onReady();
        } else if (api.isUserResolvableError(res)) {
            // The library dialog uses request code 199, and the callback here hears only about
            // cancellation.
            api.showErrorDialogFragment(activity, res, 199, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.onUnavailable();
                }
            });
        } else {
            new android.support.v7.app.AlertDialog.Builder(activity, R.style.ey)
                    .setTitle("Do you want to install GoogleUtils services?")
                    .setMessage("You need to have GoogleUtils services installed to use our application.")
                    .setPositiveButton(R.string.h9, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button starts makeGooglePlayServicesAvailable. A
                            // successful task calls onReady; otherwise a toast is shown and
                            // onUnavailable follows.
                            api
                                    .makeGooglePlayServicesAvailable(activity)
                                    .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                                            if (task.isComplete() && task.isSuccessful()) {
                                                callback.onReady();
                                            } else {
                                                Toast.makeText(activity, "Services failed to install", Toast.LENGTH_SHORT).show();
                                                callback.onUnavailable();
                                            }
                                        }
                                    });
                        }
                    })
                    .setNegativeButton(R.string.ef, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining installation reports the services as unavailable.
                            callback.onUnavailable();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
