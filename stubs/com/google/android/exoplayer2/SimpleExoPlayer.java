// Stand-in for ExoPlayer's SimpleExoPlayer and its VideoListener (ExoPlayer can't be had here). It
// renders nothing: prepare loads the source's address on a thread of its own; a failed load reaches
// the listeners as an ExoPlaybackException with the load's error as cause, a good one turns the
// player ready with the source's track groups on its one (video) renderer. The position follows the
// clock while ready and playing. Listeners hear of everything on the thread that built the player.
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

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** The renderers' types: one video renderer (C.TRACK_TYPE_VIDEO). */
    private static final int[] RENDERER_TYPES = {2};

    private final MappingTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.DefaultEventListener> listeners = new CopyOnWriteArraySet<>();
    private VideoListener videoListener;
    private com.google.android.exoplayer2.video.VideoRendererEventListener videoDebugListener;
    private MediaSource mediaSource;
    private TrackGroupArray trackGroups;
    /** Counts prepares and stops, so a load that ends after a newer one started is dropped. */
    private int loadCount;
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private long positionMs;
    private long positionRealtimeMs;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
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

    /** There is no sound. */
    public void setVolume(float volume) {
    }

    public void seekTo(long positionMs) {
        synchronized (this) {
            this.positionMs = positionMs;
            this.positionRealtimeMs = SystemClock.elapsedRealtime();
        }
        for (Player.DefaultEventListener listener : listeners) {
            listener.onPositionDiscontinuity(1);
        }
    }

    /** No frames are drawn. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            keepPosition();
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public void prepare(final MediaSource mediaSource) {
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
                                ExoPlaybackException error = new ExoPlaybackException(e);
                                for (Player.DefaultEventListener listener : listeners) {
                                    listener.onPlayerError(error);
                                }
                                setState(STATE_IDLE);
                            }
                        }
                    });
                }
            }
        }, "ExoPlayer stand-in loader").start();
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setVideoDebugListener(com.google.android.exoplayer2.video.VideoRendererEventListener videoDebugListener) {
        this.videoDebugListener = videoDebugListener;
    }

    public void addListener(Player.DefaultEventListener listener) {
        listeners.add(listener);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getRendererType(int rendererIndex) {
        return RENDERER_TYPES[rendererIndex];
    }

    public void stop() {
        loadCount++;
        trackGroups = null;
        setState(STATE_IDLE);
    }

    public void release() {
        loadCount++;
        listeners.clear();
        keepPosition();
        playbackState = STATE_IDLE;
    }

    public long getDuration() {
        return trackGroups != null ? mediaSource.getDurationMs() : MediaSource.TIME_UNSET;
    }

    public synchronized long getCurrentPosition() {
        return playbackState == STATE_READY && playWhenReady
                ? positionMs + SystemClock.elapsedRealtime() - positionRealtimeMs : positionMs;
    }

    private synchronized void keepPosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int playbackState) {
        keepPosition();
        this.playbackState = playbackState;
        notifyState();
    }

    private void notifyState() {
        for (Player.DefaultEventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Selects the renderers' tracks, tells the listeners and shows the selected video format. */
    private void selectTracks() {
        TrackSelectionArray selections = trackSelector.selectTracks(new TrackGroupArray[] {trackGroups});
        for (Player.DefaultEventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, selections);
        }
        TrackSelection video = selections.get(0);
        if (video != null) {
            Format format = video.getSelectedFormat();
            mediaSource.formatChanged(format, getCurrentPosition());
            if (videoDebugListener != null) {
                videoDebugListener.onVideoInputFormatChanged(format);
            }
            if (format.width > 0 && format.height > 0) {
                if (videoListener != null) {
                    videoListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
                if (videoDebugListener != null) {
                    videoDebugListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            }
        }
    }
}
