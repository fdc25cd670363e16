// Stand-in for ExoPlayer's Clock (ExoPlayer can't be had here): the time since boot, read from
// SystemClock by DEFAULT.
package com.google.android.exoplayer2.util;

import android.os.SystemClock;

public interface Clock {

    Clock DEFAULT = new Clock() {
        @Override
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    };

    long elapsedRealtime();
}
