// Stand-in for ExoPlayer's TransferListener (ExoPlayer can't be had here): hears of a data source's
// transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
