/*
 * Implements MediaPlayerApi over android.media.MediaPlayer, with this object registered for its
 * error, completion, prepared, buffering, size and surface callbacks. prepare() creates the player
 * once and applies any volume and surface given earlier. play() resets it, sets the URL with a
 * User-Agent header and calls prepareAsync. onPrepared then reports the ready state, starts
 * playback if setPlayWhenReady(true) came first, and loads pending subtitles. The SurfaceHolder
 * callbacks keep the player's output surface attached as the view's surface is created, changed
 * and destroyed.
 */
package com.daldatro.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.util.Util;
import com.daldatro.error.CodedException;
import com.daldatro.playback.SubtitleLoader;
import com.daldatro.playback.SubtitleOutput;
import com.daldatro.track.MediaTrack;
import com.daldatro.track.Track;
import com.daldatro.track.TrackListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * MediaPlayerApi on android.media.MediaPlayer. prepared is set by onPrepared and cleared by
 * release(), stop() and a new source in play(). Track selection does nothing here. Bandwidth
 * comes only from info code 703.
 */
public class NativeMediaPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        MediaPlayerApi {

    private final Context context;
    private MediaPlayer mediaPlayer;
    private SubtitleLoader subtitleLoader;
    private String dataSourceUrl;
    private BandwidthListener bandwidthListener;
    private TrackListener statsListener;
    private PlayerListener playerListener;
    private SurfaceHolder surfaceHolder;
    private Map<String, String> requestHeaders;
    private boolean prepared;
    private boolean playWhenReady;
    /**
     * Holds only volumes set while no player exists. setVolume on a live player does not update
     * it, so a player rebuilt after release() gets the last value set before a player existed.
     */
    private float volume = 1;
    private final boolean debugLogging;

    public NativeMediaPlayer(Context context, boolean debugLogging) {
        this.context = context;
        this.requestHeaders = new HashMap<>();
        // Sent with each setDataSource call. It is built the same way as the ExoMediaPlayer user
        // agent.
        this.requestHeaders.put("User-Agent", Util.getUserAgent(context, context.getString(Resources2.Strings.app_name)));
        this.debugLogging = debugLogging;
    }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        } else {
            this.volume = volume;
        }
        android.util.Log.d("JTVNativePlayer", "Player set volume to: " + volume);
    }

    @Override
    public void seekTo(long ms) {
        if (mediaPlayer != null) {
            // MediaPlayer.seekTo takes int milliseconds, so values beyond 2,147,483,647 wrap on
            // the cast.
            mediaPlayer.seekTo((int) ms);
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surface) {

        // The holder is kept even without a player, so prepare() can attach its surface later.
        surfaceHolder = surface != null ? surface.getHolder() : null;
        if (surface != null) {
            // Registers this object so that surfaceCreated, surfaceChanged and surfaceDestroyed
            // keep the player's surface current.
            surface.getHolder().addCallback(this);
            // before prepare() the surface is attached there instead
            if (mediaPlayer != null && !surface.getHolder().isCreating() && surface.getHolder().getSurface().isValid()) {
                mediaPlayer.setSurface(surface.getHolder().getSurface());
            }

        }

    }

    @Override
    public void setBandwidthListener(BandwidthListener bandwidthListener) {
        this.bandwidthListener = bandwidthListener;
    }

    @Override
    public void setSubtitleOutput(SubtitleOutput listener) {
        if (subtitleLoader != null) {
            subtitleLoader.setListener(listener);
        }
    }

    @Override
    public void setStatsListener(TrackListener listener) {
        this.statsListener = listener;
    }

    @Override
    public void selectTrack(Track track) {
    }

    @Override
    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    @Override
    public void play(String url) {
        play(url, null);
    }

    @Override
    public void play(String url, String subtitleUrl) {

        // subtitleLoader exists only once prepare() has run.
        subtitleLoader.setSubtitlePath(subtitleUrl);

        // A repeated URL on a prepared player only swaps the subtitles, without loading the stream
        // again.
        if (this.dataSourceUrl != null && this.dataSourceUrl.equals(url) && this.prepared) {

            if (subtitleUrl != null) {
                subtitleLoader.loadSubtitles();
            } else {
                subtitleLoader.clear();
            }

        } else if (mediaPlayer != null && url != null) {

            try {
                if(debugLogging) {
                    android.util.Log.d("JTVNativePlayer", "Playing stream: " + url);
                }
                // reset() returns the player to its idle state, which MediaPlayer requires before
                // setDataSource can be called again.
                mediaPlayer.reset();
                // Until onPrepared runs, position and duration read as 0 and setPlayWhenReady does
                // not start playback.
                this.prepared = false;
                mediaPlayer.setDataSource(context, Uri.parse(url), requestHeaders);
                mediaPlayer.prepareAsync();
                // Stored only after setDataSource succeeds, so an IOException leaves the old URL
                // and an unprepared player.
                this.dataSourceUrl = url;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {

        // Kept so that onPrepared can start playback once preparation finishes.
        this.playWhenReady = playWhenReady;

        if (mediaPlayer != null) {
            // start() is called only once prepared; before that, onPrepared starts playback
            // through startIfReady.
            if (playWhenReady && !mediaPlayer.isPlaying() && this.prepared) {
                mediaPlayer.start();
            }

            if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }


    }

    @Override
    public void prepare() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        android.util.Log.d("JTVNativePlayer", "onInfo: Video start rendering: " + extra);
                    }

                    if (what == 703) { // MEDIA_INFO_NETWORK_BANDWIDTH = 703;
                        android.util.Log.d("JTVNativePlayer", "onInfo: used bandwidth: " + extra + "kbps");
                        if (bandwidthListener != null) {
                            // extra is in kbps, so 1500 becomes 1,500,000 bps, matching the unit
                            // BandwidthListener expects.
                            bandwidthListener.onBandwidthSample(extra * 1000);
                        }
                    }

                    return false;
                }
            });

            // Attaches a surface given before prepare(), unless it is still being created;
            // surfaceCreated handles that case.
            if (surfaceHolder != null && !surfaceHolder.isCreating()) {
                mediaPlayer.setSurface(surfaceHolder.getSurface());
            }

            // Applies the volume cached while no player existed.
            mediaPlayer.setVolume(volume, volume);

            // A new loader is created with each new player, so a subtitle output set earlier is
            // not carried over.
            subtitleLoader = new SubtitleLoader(context, this);
            android.util.Log.d("JTVNativePlayer", "Player is now prepared.");
        }


    }

    /**
     * Starts only when the caller asked for playback; otherwise the player stays prepared and
     * paused.
     */
    private void startIfReady() {
        if(playWhenReady && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void notifyPlayerState(int state) {
        if (playerListener != null) {
            playerListener.onPlayerStateChanged(state);
        }
    }

    @Override
    public void setSubtitleOffset(long offsetMillis) {
        if (subtitleLoader != null) {
            subtitleLoader.setOffset(offsetMillis);
        }
    }

    @Override
    public void release() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (subtitleLoader != null) {
            subtitleLoader.release();
        }

        // Removing the callback stops surface events from reaching this object after release.
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
        }

        // Cleared so that a later play() with the same URL loads it again on the new player, since
        // dataSourceUrl is kept.
        this.prepared = false;

        android.util.Log.d("JTVNativePlayer", "Player released.");
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        // MediaPlayer does not allow position or duration reads before preparation, so 0 is
        // returned instead.
        return mediaPlayer != null && this.prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && this.prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void stop() {
        // Only a playing player is stopped; a paused one keeps its prepared state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            // A stopped player must be prepared again before it can start.
            this.prepared = false;
            android.util.Log.d("JTVNativePlayer", "Player stopped.");

        }
    }

    @Override
    public long getSubtitleOffset() {
        return subtitleLoader != null ? subtitleLoader.getOffset() : 0;
    }

    @Override
    public List<Track> getTracks() {

        List<Track> mediaTracks = new ArrayList<>();
        if (mediaPlayer != null) {
            for (MediaPlayer.TrackInfo t : mediaPlayer.getTrackInfo()) {
                // Ids come from hashCode, not from track indexes, and selectTrack ignores them
                // here.
                mediaTracks.add(new MediaTrack(t.hashCode(), t.getLanguage(), t.getTrackType()));
            }
        }

        return mediaTracks;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // state 4 is ended
        notifyPlayerState(4);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        if (playerListener != null) {

            // Status codes are reported as negative extra values, so -403 and -404 become
            // CodedException codes 403 and 404. Any other pair is wrapped with both numbers in its
            // message.
            if(-extra == 403)
            {
                playerListener.onError(new CodedException(403, "MediaPlayer error: invalid token"));
            }
            else if(-extra == 404)
            {
                playerListener.onError(new CodedException(404, "MediaPlayer error: stream not found"));
            }
            else
            {
                playerListener.onError(new RuntimeException(String.format(Locale.getDefault(),
                                                            "Media Player error: (%d, %d)", what, extra)));
            }
            // Returning true marks the error as handled. With false, as when no listener is set,
            // MediaPlayer goes on to call onCompletion.
            return true;
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        this.prepared = true;
        // Applied on each preparation, since every new source needs the scaling mode set again.
        this.mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // state 3 is ready
        notifyPlayerState(3);
        // Starts only if playback has not already begun, and then only when playWhenReady is set.
        if (!this.mediaPlayer.isPlaying()) {
            startIfReady();
        }

        // Loads subtitles set by play() before preparation finished.
        if (subtitleLoader.getSubtitlePath() != null) {
            subtitleLoader.loadSubtitles();
        }

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (playerListener != null) {
            // MediaPlayer reports no pixel aspect ratio, so square pixels (1) are passed.
            playerListener.onVideoSizeChanged(width, height, 1f);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (mediaPlayer != null) {
            // The surface is attached only when valid, so an invalid surface during a change
            // leaves the current one in place.
            if (surfaceHolder.getSurface().isValid()) {
                mediaPlayer.setSurface(surfaceHolder.getSurface());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null) {
            // Detaching stops the player from drawing to a surface that no longer exists;
            // surfaceCreated attaches the new one.
            mediaPlayer.setSurface(null);
        }
    }
}
