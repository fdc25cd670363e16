// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer can't be had here). The cause is the
// source's error, e.g. an HTTP InvalidResponseCodeException.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
