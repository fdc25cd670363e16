// Stand-in for CyberLink UPnP's Debug (org.cybergarage.util), which can't be had here: writes the
// library's messages and warnings to the Android log.
package org.cybergarage.util;

import android.util.Log;

public class Debug {

    private static final String TAG = "CyberGarage";

    /**
     * Logs every message, unlike the library's Debug, which prints messages only while debugging
     * has been switched on.
     */
    public static void message(String message) {
        Log.d(TAG, message);
    }

    public static void warning(Exception e) {
        Log.w(TAG, String.valueOf(e.getMessage()), e);
    }
}
