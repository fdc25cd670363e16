// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer can't be had here), under the obfuscated names
// the app uses: y.b_2 = SimpleExoPlayer.VideoListener. It renders nothing: prepare loads the
// source's address on a thread of its own; a failed load reaches the listeners as an
// ExoPlaybackException with the load's error as cause, a good one turns the player ready with the
// source's track groups on its one (video) renderer. The position follows the clock while ready and
// playing. Listeners hear of everything on the thread that built the player.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class y implements ExoPlayer {

    public interface b_2 {

        /** onVideoSizeChanged */
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        /** onRenderedFirstFrame */
        void a();
    }

    /** The renderers' types: one video renderer (C.TRACK_TYPE_VIDEO). */
    private static final int[] RENDERER_TYPES = {2};

    private final MappingTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<t.a_2> listeners = new CopyOnWriteArraySet<>();
    private b_2 videoListener;
    private com.google.android.exoplayer2.video.VideoRendererEventListener videoDebugListener;
    private MediaSource mediaSource;
    private TrackGroupArray trackGroups;
    /** Counts prepares and stops, so a load that ends after a newer one started is dropped. */
    private int loadCount;
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private long positionMs;
    private long positionRealtimeMs;

    y(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.init(new Runnable() {
            @Override
            public void run() {
                if (trackGroups != null) {
                    selectTracks();
                }
            }
        });
    }

    /** setVolume: there is no sound. */
    public void a(float volume) {
    }

    /** seekTo */
    public void a(long positionMs) {
        synchronized (this) {
            this.positionMs = positionMs;
            this.positionRealtimeMs = SystemClock.elapsedRealtime();
        }
        for (t.a_2 listener : listeners) {
            listener.b(1);
        }
    }

    /** setVideoSurfaceView: no frames are drawn. */
    public void a(SurfaceView surfaceView) {
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            keepPosition();
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    /** prepare */
    public void a(final MediaSource mediaSource) {
        final int load = ++loadCount;
        this.mediaSource = mediaSource;
        trackGroups = null;
        synchronized (this) {
            positionMs = 0;
        }
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TrackGroupArray groups = mediaSource.load();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loadCount) {
                                trackGroups = groups;
                                selectTracks();
                                setState(STATE_READY);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load == loadCount) {
                                g_2 error = new g_2(e);
                                for (t.a_2 listener : listeners) {
                                    listener.a(error);
                                }
                                setState(STATE_IDLE);
                            }
                        }
                    });
                }
            }
        }, "ExoPlayer stand-in loader").start();
    }

    /** setVideoListener */
    public void a(b_2 videoListener) {
        this.videoListener = videoListener;
    }

    /** setVideoDebugListener */
    public void a(com.google.android.exoplayer2.video.VideoRendererEventListener videoDebugListener) {
        this.videoDebugListener = videoDebugListener;
    }

    /** addListener */
    public void a(t.a_2 listener) {
        listeners.add(listener);
    }

    /** getPlaybackState */
    public int a() {
        return playbackState;
    }

    /** getPlayWhenReady */
    public boolean b() {
        return playWhenReady;
    }

    /** getRendererType */
    public int b(int rendererIndex) {
        return RENDERER_TYPES[rendererIndex];
    }

    /** stop */
    public void f() {
        loadCount++;
        trackGroups = null;
        setState(STATE_IDLE);
    }

    /** release */
    public void g() {
        loadCount++;
        listeners.clear();
        keepPosition();
        playbackState = STATE_IDLE;
    }

    /** getDuration */
    public long l() {
        return trackGroups != null ? mediaSource.getDurationMs() : MediaSource.TIME_UNSET;
    }

    /** getCurrentPosition */
    public synchronized long m() {
        return playbackState == STATE_READY && playWhenReady
                ? positionMs + SystemClock.elapsedRealtime() - positionRealtimeMs : positionMs;
    }

    private synchronized void keepPosition() {
        positionMs = m();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int playbackState) {
        keepPosition();
        this.playbackState = playbackState;
        notifyState();
    }

    private void notifyState() {
        for (t.a_2 listener : listeners) {
            listener.a(playWhenReady, playbackState);
        }
    }

    /** Selects the renderers' tracks, tells the listeners and shows the selected video format. */
    private void selectTracks() {
        TrackSelectionArray selections = trackSelector.selectTracks(new TrackGroupArray[] {trackGroups});
        for (t.a_2 listener : listeners) {
            listener.a(trackGroups, selections);
        }
        TrackSelection video = selections.get(0);
        if (video != null) {
            Format format = video.getSelectedFormat();
            mediaSource.formatChanged(format, m());
            if (videoDebugListener != null) {
                videoDebugListener.onVideoInputFormatChanged(format);
            }
            if (format.width > 0 && format.height > 0) {
                if (videoListener != null) {
                    videoListener.a(format.width, format.height, 0, 1f);
                }
                if (videoDebugListener != null) {
                    videoDebugListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            }
        }
    }
}
