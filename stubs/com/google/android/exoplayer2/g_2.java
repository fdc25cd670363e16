// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer can't be had here), under the obfuscated
// name the app uses. The cause is the source's error, e.g. an HTTP InvalidResponseCodeException.
package com.google.android.exoplayer2;

public final class g_2 extends Exception {

    public g_2(Throwable cause) {
        super(cause);
    }
}
