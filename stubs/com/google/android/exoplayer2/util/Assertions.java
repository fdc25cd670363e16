// Stand-in for ExoPlayer's Assertions (ExoPlayer can't be had here): checkState throws
// IllegalStateException when its expression is false.
package com.google.android.exoplayer2.util;

public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
