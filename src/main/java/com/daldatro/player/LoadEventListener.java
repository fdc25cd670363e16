/*
 * Gives AdaptiveMediaSourceEventListener no-op bodies for the four load callbacks, so a subclass
 * needs only the ones it uses. ExoMediaPlayer's HLS source subclasses it and overrides
 * onLoadStarted, onLoadCompleted and onDownstreamFormatChanged to feed its bandwidth estimator and
 * track stats.
 */
package com.daldatro.player;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

/**
 * Base class whose callbacks all do nothing, so anonymous subclasses override only what they need.
 * onLoadStarted, onLoadCompleted, onLoadError and onLoadCanceled differ only in their trailing
 * parameters.
 */
public abstract class LoadEventListener implements com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener {

    /**
     * Each load reports once here when it begins, before any completion, error or cancel callback
     * for the same load.
     */
    @Override
    public void onLoadStarted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

    }

    @Override
    public void onLoadCompleted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    /**
     * Failed loads arrive here instead of in onLoadCompleted. error holds the cause, and
     * wasCanceled tells whether the load was cancelled.
     */
    @Override
    public void onLoadError(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {

    }

    /**
     * Cancelled loads end here with the bytes already loaded, not in onLoadCompleted.
     */
    @Override
    public void onLoadCanceled(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

}
