// Stand-in for ExoPlayer's VideoRendererEventListener (ExoPlayer can't be had here), under the
// obfuscated names the app uses.
package com.google.android.exoplayer2.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.b.d_2;

public interface e {

    /** onVideoEnabled */
    void a(d_2 counters);

    /** onVideoDecoderInitialized */
    void a(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    /** onVideoInputFormatChanged */
    void a(Format format);

    /** onDroppedFrames */
    void a(int count, long elapsedMs);

    /** onVideoSizeChanged */
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /** onRenderedFirstFrame */
    void a(Surface surface);

    /** onVideoDisabled */
    void b(d_2 counters);
}
