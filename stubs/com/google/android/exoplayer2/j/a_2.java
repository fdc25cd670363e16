// Stand-in for ExoPlayer's Assertions (ExoPlayer can't be had here), under the obfuscated names the
// app uses.
package com.google.android.exoplayer2.j;

public final class a_2 {

    private a_2() {
    }

    /** checkState */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
