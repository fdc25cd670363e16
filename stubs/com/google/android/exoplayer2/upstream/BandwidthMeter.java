// Stand-in for ExoPlayer's BandwidthMeter and its EventListener (ExoPlayer can't be had here).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {

    /** Bit/s, or -1 when there is no estimate yet. */
    long getBitrateEstimate();

    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
