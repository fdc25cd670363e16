// Stand-in for ExoPlayer's AdaptiveMediaSourceEventListener (ExoPlayer can't be had here), under the
// obfuscated names the app uses.
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface i {

    /** onLoadStarted */
    void a(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
           Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs);

    /** onLoadCompleted */
    void a(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
           Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
           long loadDurationMs, long bytesLoaded);

    /** onLoadCanceled */
    void b(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
           Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
           long loadDurationMs, long bytesLoaded);

    /** onLoadError */
    void a(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
           Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
           long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled);

    /** onDownstreamFormatChanged */
    void a(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData,
           long mediaTimeMs);
}
