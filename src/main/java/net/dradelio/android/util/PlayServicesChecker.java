package net.dradelio.android.util;

import android.app.Activity;
import android.content.Context;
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

    /**
     * Reports through callback: onReady when the first check returns 0; otherwise a dialog is
     * shown first.
     */
    public static void ensurePlayServices(final Activity activity, final Callback callback) {
        final com.google.android.gms.common.b_2 api = com.google.android.gms.common.b_2.a();
        int res = api.a((Context) activity);
        if (res == 0) {
            callback.onReady();
        } else if (api.a(res)) {
            // In this branch only cancelling the dialog is reported, as onUnavailable; other
            // outcomes are not reported from here.
            api.b(activity, res, 199, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.onUnavailable();
                }
            });
        } else {
            // Declining gives onUnavailable; accepting starts a task whose result decides the
            // callback.
            new android.support.v7.app.a_2.a_3(activity, R.style.ey)
                    .a("Do you want to install GoogleUtils services?")
                    .b("You need to have GoogleUtils services installed to use our application.")
                    .a(R.string.h9, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            api
                                    .a(activity)
                                    .a(new com.google.android.gms.c.a_2<Void>() {
                                        @Override
                                        public void a(com.google.android.gms.c.e<Void> task) {
                                            // Both task checks must pass for onReady; otherwise a
                                            // toast is shown and onUnavailable is called.
                                            if (task.a() && task.b()) {
                                                callback.onReady();
                                            } else {
                                                Toast.makeText(activity, "Services failed to install", Toast.LENGTH_SHORT).show();
                                                callback.onUnavailable();
                                            }
                                        }
                                    });
                        }
                    })
                    .b(R.string.ef, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onUnavailable();
                        }
                    })
                    .b()
                    .show();
        }
    }
}
