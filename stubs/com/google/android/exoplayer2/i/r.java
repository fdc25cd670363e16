// Stand-in for ExoPlayer's TransferListener (ExoPlayer can't be had here), under the obfuscated names
// the app uses.
package com.google.android.exoplayer2.i;

public interface r<S> {

    /** onTransferStart */
    void a(S source, j dataSpec);

    /** onBytesTransferred */
    void a(S source, int bytesTransferred);

    /** onTransferEnd */
    void a(S source);
}
