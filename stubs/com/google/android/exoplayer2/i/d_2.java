// Stand-in for ExoPlayer's BandwidthMeter (ExoPlayer can't be had here), under the obfuscated names
// the app uses: d_2.a_2 = BandwidthMeter.EventListener.
package com.google.android.exoplayer2.i;

public interface d_2 {

    /** getBitrateEstimate: bit/s, or -1 when there is no estimate yet. */
    long a();

    interface a_2 {

        /** onBandwidthSample */
        void a(int elapsedMs, long bytes, long bitrate);
    }
}
