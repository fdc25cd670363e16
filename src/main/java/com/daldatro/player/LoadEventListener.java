package com.daldatro.player;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

/**
 * Base class whose callbacks all do nothing, so anonymous subclasses override only what they need.
 * The three a(...) overloads and b(...) differ only in their trailing parameters. ExoMediaPlayer
 * logs the nine-argument form as onLoadStarted.
 */
public abstract class LoadEventListener implements com.google.android.exoplayer2.f.i {

    @Override
    public void a(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

    }

    @Override
    public void a(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void a(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {

    }

    @Override
    public void b(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

}
