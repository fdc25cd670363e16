// Stand-in for ExoPlayer's Clock (ExoPlayer can't be had here), under the obfuscated names the app
// uses: field a = Clock.DEFAULT, a() = elapsedRealtime().
package com.google.android.exoplayer2.j;

import android.os.SystemClock;

public interface b_2 {

    b_2 a = new b_2() {
        @Override
        public long a() {
            return SystemClock.elapsedRealtime();
        }
    };

    long a();
}
