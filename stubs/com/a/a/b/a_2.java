// Stand-in for LocaleChanger's ActivityRecreationHelper (com.franmontiel.localechanger.utils), under
// the names the app calls it: a(Activity) onResume, b(Activity) onDestroy, a(Activity,boolean)
// recreate. An activity resumed in another locale than LocaleChanger's is recreated.
package com.a.a.b;

import android.app.Activity;
import android.content.Intent;

import com.a.a.c_2;

import java.util.Locale;

public class a_2 {

    /** onResume */
    public static void a(Activity activity) {
        Locale locale = c_2.getLocale();
        if (locale != null && !locale.equals(activity.getResources().getConfiguration().locale)) {
            a(activity, false);
        }
    }

    /** onDestroy: nothing is held for an activity, so there is nothing to release. */
    public static void b(Activity activity) {
    }

    /** recreate: with animate, the activity is restarted from its intent with a cross-fade. */
    public static void a(Activity activity, boolean animate) {
        if (animate) {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.recreate();
        }
    }
}
