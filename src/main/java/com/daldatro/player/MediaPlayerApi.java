/*
 * Defines the playback surface that ExoMediaPlayer and NativeMediaPlayer share, so callers can
 * swap engines. In both implementations prepare() must run before play(), because the subtitle
 * loader is created there.
 */
package com.daldatro.player;

import android.view.SurfaceView;

import com.daldatro.playback.SubtitleOutput;
import com.daldatro.track.Track;
import com.daldatro.track.TrackListener;

import java.util.List;

public interface MediaPlayerApi {

    interface PlayerListener {

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        /**
         * Receives numeric player states. In both implementations 3 means ready and 4 means ended.
         */
        void onPlayerStateChanged(int state);

    }

    void setVolume(float volume);

    void seekTo(long ms);

    void setVideoSurfaceView(SurfaceView surface);

    void setBandwidthListener(BandwidthListener listener);

    void setSubtitleOutput(SubtitleOutput listener);

    void setStatsListener(TrackListener listener);

    void selectTrack(Track track);

    void setPlayerListener(PlayerListener playerListener);

    void play(String url);

    /**
     * play(url) is the same call with a null subPath, which clears subtitles when the same stream
     * is already playing.
     */
    void play(String url, String subPath);

    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Calling prepare() again is a no-op while a player exists. After release() it builds a new
     * one.
     */
    void prepare();

    void setSubtitleOffset(long offsetMillis);

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void stop();

    long getSubtitleOffset();

    List<Track> getTracks();
}
