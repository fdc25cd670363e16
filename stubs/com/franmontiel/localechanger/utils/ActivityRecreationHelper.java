// Stand-in for LocaleChanger's ActivityRecreationHelper (com.franmontiel.localechanger.utils), which
// can't be had here. An activity resumed in another locale than LocaleChanger's is recreated.
package com.franmontiel.localechanger.utils;

import android.app.Activity;
import android.content.Intent;

import com.franmontiel.localechanger.LocaleChanger;

import java.util.Locale;

public class ActivityRecreationHelper {

    public static void onResume(Activity activity) {
        Locale locale = LocaleChanger.getLocale();
        if (locale != null && !locale.equals(activity.getResources().getConfiguration().locale)) {
            recreate(activity, false);
        }
    }

    /** Nothing is held for an activity, so there is nothing to release. */
    public static void onDestroy(Activity activity) {
    }

    /** With animate, the activity is restarted from its intent with a cross-fade. */
    public static void recreate(Activity activity, boolean animate) {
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
