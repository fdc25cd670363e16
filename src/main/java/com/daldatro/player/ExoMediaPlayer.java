/*
 * Plays streams through a SimpleExoPlayer behind MediaPlayerApi. prepare() builds the player, an
 * adaptive track selector driven by the shared BandwidthEstimator, and a SubtitleLoader. play()
 * then turns a URL into an HLS or extractor media source, resets the estimator and prepares the
 * player with that source. The estimator posts samples through a Handler to the optional
 * BandwidthListener, and HLS load callbacks also report into it. Player events reach the
 * PlayerListener through the inner PlayerEventListener, which also loads subtitles once the player
 * is ready. play() and selectTrack() rely on prepare() having run, and release() drops the player
 * so that a later prepare() builds a new one.
 */
package com.daldatro.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import okhttp3.OkHttpClient;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.daldatro.error.CodedException;
import com.daldatro.video.log.VideoEventLogger;
import com.daldatro.playback.SubtitleLoader;
import com.daldatro.playback.SubtitleOutput;
import com.daldatro.track.Track;
import com.daldatro.track.TrackInfo;
import com.daldatro.track.TrackListener;

import java.util.ArrayList;
import java.util.List;

public class ExoMediaPlayer implements SimpleExoPlayer.VideoListener, MediaPlayerApi {

    /**
     * Every override that selectTrack sets uses this factory. A fixed selection pins the renderer
     * to one track, so adaptive switching stops until the overrides are cleared.
     */
    private static final com.google.android.exoplayer2.trackselection.TrackSelection.Factory fixedTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.FixedTrackSelection.Factory();

    private final Context context;
    private final Handler handler;
    /**
     * Built once in the constructor and reused by every media source that createMediaSource makes.
     */
    private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
    private SubtitleLoader subtitleLoader;
    private SimpleExoPlayer exoPlayer;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    private com.google.android.exoplayer2.trackselection.TrackSelection.Factory videoTrackSelectionFactory;
    /**
     * The last URL handed to exoPlayer.prepare. play() compares new URLs against it to avoid
     * preparing the same stream twice.
     */
    private String sourceUrl;
    private BandwidthListener bandwidthListener;
    private TrackListener statsListener;
    /**
     * Serves as the bandwidth meter for AdaptiveTrackSelection and as the sink for the HLS load
     * callbacks. It is reset for each new stream in play().
     */
    private BandwidthEstimator bandwidthEstimator;
    private PlayerListener playerListener;
    private final boolean debugLogging;

    private com.google.android.exoplayer2.source.MediaSource createMediaSource(Uri uri) {
        // The type is read from the last path segment alone, so the query string plays no part in
        // choosing the source.
        int type = Util.inferContentType(uri.getLastPathSegment());
        com.google.android.exoplayer2.source.MediaSource source;
        switch (type) {
            // Type 2 is built as an HLS source whose load events feed the estimator, and type 3
            // uses the extractor source with no listener. Any other type throws, so play() fails
            // before exoPlayer.prepare and sourceUrl stays unchanged.
            case 2:
                source =  new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri, handler, new LoadEventListener() {

                    // Counts loads this listener has opened in bandwidthEstimator but not yet
                    // closed. It guards onLoadCompleted, so onTransferEnd is called only after a
                    // matching start.
                    int activeLoads = 0;

                    @Override
                    public void onDownstreamFormatChanged(int trackType, Format format, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
                        Log.i(logTag, "onDownstreamFormatChanged: " + format.toString());
                        Log.d(logTag, "onDownstreamFormatChanged: " + TrackLabels.makeLabel(format));
                        if (ExoMediaPlayer.this.statsListener != null) {
                            // Reported with id 0 and group 0. Only the label and format.bitrate come
                            // from the format.
                            final TrackInfo t = new TrackInfo(0, TrackLabels.makeLabel(format), format.bitrate, 0, 0);
                            ExoMediaPlayer.this.statsListener.onTrackSelected(t);
                        }
                    }

                    @Override
                    public void onLoadStarted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
                        super.onLoadStarted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs);
                        // Opens a transfer in bandwidthEstimator; the completion callback closes
                        // it with onTransferEnd(this).
                        bandwidthEstimator.onTransferStart(this, dataSpec);
                        activeLoads += 1;
                        Log.d(logTag, "onLoadStarted");
                    }

                    @Override
                    public void onLoadCompleted(com.google.android.exoplayer2.upstream.DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
                        super.onLoadCompleted(dataSpec, dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs, bytesLoaded);
                        Log.d(logTag, "onLoadCompleted: strated=" + activeLoads);
                        // Completions with no counted start are ignored. The bytes are added
                        // before onTransferEnd so that they fall into the sample it closes. For
                        // example, 200,000 bytes over 400 ms since the sample began give 200,000 *
                        // 8000 / 400 = 4,000,000 bps.
                        if (activeLoads > 0) {
                            bandwidthEstimator.onBytesTransferred(this, (int) bytesLoaded);
                            try {
                                bandwidthEstimator.onTransferEnd(this);
                                activeLoads -= 1;
                            } catch (IllegalStateException ise) {
                                // onTransferEnd throws here when the estimator has no open
                                // transfer. The count is then zeroed, so later completions are
                                // skipped until a new load starts.
                                activeLoads = 0;
                            }

                        }
                    }
                });
                break;
            case 3:
                // Non-HLS sources register no load listener, so their loads never reach the
                // estimator from this class.
                source =  new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri, handler, null);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return source;
    }

    private com.google.android.exoplayer2.source.MediaSource createMediaSourceFromUrl(String url) {
        // Uri.parse does not validate the string; a malformed URL only fails later, in
        // createMediaSource or in the player.
        Uri uri = Uri.parse(url);
        return createMediaSource(uri);
    }

    private com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory() {
        // Network reads go through an OkHttp-backed HTTP factory wrapped by
        // DefaultDataSourceFactory, which also serves non-HTTP URIs. Both receive the value the
        // bandwidthEstimator field holds at the moment of this call as their transfer listener.
        return new DefaultDataSourceFactory(
                context, bandwidthEstimator,
                new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory(new OkHttpClient(), buildUserAgent(), bandwidthEstimator));
    }

    private String buildUserAgent() {
        // Both player classes build the User-Agent the same way, from the app name string
        // resource.
        return Util.getUserAgent(context, context.getString(Resources2.Strings.app_name));
    }

    private final static String logTag = "JTVExoPlayer";

    public ExoMediaPlayer(Context context, Handler handler, boolean debugLogging) {
        this.context = context;
        // Passed to every media source as its event handler, so load callbacks run on this
        // handler's thread.
        this.handler = handler;

        this.dataSourceFactory = buildDataSourceFactory();
        this.debugLogging = debugLogging;

        // new Handler() binds to the constructing thread's Looper, so sample callbacks run on that
        // thread. The 2000 caps the percentile window's total weight, and each sample weighs the
        // square root of its bytes. A 1,048,576-byte load therefore weighs 1024, and two such
        // loads push older samples out.
        bandwidthEstimator = new BandwidthEstimator(
                new Handler(),
                new com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener() {
                    @Override
                    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {

                        // The listener is read on each sample, so it may be set or cleared at any
                        // time. The bitrate stays -1 until the estimator has seen 2000 ms or 512
                        // KiB since it was created or last reset.
                        if (bandwidthListener != null) {
                            bandwidthListener.onBandwidthSample(bitrate);
                        }

                        if (debugLogging) {
                            Log.d(logTag, "onBandwidthSample: elapsedMs: " + elapsedMs + ", bitrate: " + bitrate);
                        }

                    }
                },
                2000
        );

    }

    /**
     * Returns the first renderer whose type is 2. It returns -1 when no player exists, when the
     * mapping info is null, or when no renderer matches.
     */
    private int findVideoRendererIndex(com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {

        if (exoPlayer == null || mappedTrackInfo == null)
            return -1;

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            // renderer type 2 is video
            if (exoPlayer.getRendererType(i) == 2) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.i(logTag, "onRenderedFirstFrame");
    }

    @Override
    public void setVolume(float volume) {
        // Before prepare() the call is ignored, and the value is not kept for a player built
        // later.
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
            Log.i(logTag, "Setting volume to: " + volume);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (playerListener != null) {
            // unappliedRotationDegrees is dropped; only the size and pixel ratio are passed on.
            playerListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void seekTo(long ms) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(ms);
        }
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surface) {
        // The surface must be set after prepare(); earlier calls only log and are lost.
        if (exoPlayer != null) {
            exoPlayer.setVideoSurfaceView(surface);
        } else {
            Log.e(logTag, "Player needs to be prepared first");
        }
    }

    @Override
    public void setBandwidthListener(BandwidthListener listener) {
        bandwidthListener = listener;
    }

    @Override
    public void setSubtitleOutput(SubtitleOutput listener) {
        if (subtitleLoader != null) {
            subtitleLoader.setListener(listener);
        }
    }

    @Override
    public void setStatsListener(TrackListener listener) {
        statsListener = listener;
    }

    @Override
    public void selectTrack(Track track) {

        // -1 marks the "Auto" entry, which clears the selection override
        if (track.getId() == -1) {
            // The no-argument form clears overrides on every renderer, not only on video.
            trackSelector.clearSelectionOverrides();
        } else if (track instanceof TrackInfo) {
            TrackInfo info = (TrackInfo) track;
            com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // Entries from getTracks carry the track index as id and the group index as group.
            // Picking the entry with group 0 and id 2 therefore fixes group 0, track 2 of the
            // video renderer.
            trackSelector.setSelectionOverride(info.getRendererIndex(), mappedTrackInfo.getTrackGroups(info.getRendererIndex()), new com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, info.getGroupId(), info.getId()));
        }

    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void play(String url) {
        play(url, null);
    }

    @Override
    public void play(String url, String subtitleUrl) {

        // Stored first, so reaching STATE_READY later loads these subtitles. subtitleLoader is
        // null until prepare() runs.
        subtitleLoader.setSubtitlePath(subtitleUrl);

        // A repeated URL on a ready player only swaps the subtitles. If the player is buffering,
        // ended or idle, the same URL is prepared again.
        if (this.sourceUrl != null && this.sourceUrl.equals(url) &&
                exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {

            if (subtitleUrl != null) {
                subtitleLoader.loadSubtitles();
            } else {
                subtitleLoader.clear();
            }


        } else if (exoPlayer != null && url != null) {

            // After the reset the estimate is -1, so the adaptive selector uses its initial
            // bitrate cap until the new stream has produced enough data.
            bandwidthEstimator.reset();
            com.google.android.exoplayer2.source.MediaSource sourceFromUrl = createMediaSourceFromUrl(url);
            exoPlayer.prepare(sourceFromUrl);
            // Recorded only after prepare succeeds, so a URL whose type is rejected leaves the
            // previous one in place.
            this.sourceUrl = url;
            if (debugLogging) {
                Log.i(logTag, "Playing stream: " + url);
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public void prepare() {

        if (exoPlayer == null)
        {
            // In the library's argument order: the first load is capped at 500,000 bps while no
            // estimate exists, the three durations are 3000, 2000 and 1000 ms, and only 0.75 of
            // the estimated bandwidth is treated as usable.
            videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthEstimator, 500_000, 3000,
                    2000, 1000, 0.75f);
            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);

            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            // Routes size changes and first-frame events back to this object's VideoListener
            // methods.
            exoPlayer.setVideoListener(this);


            if (debugLogging) {
                exoPlayer.setVideoDebugListener(new VideoEventLogger(logTag));
            }

            PlayerEventListener playerEventListener = new PlayerEventListener();
            // A new PlayerEventListener is added with each new player, so it never outlives the
            // player it listens to.
            exoPlayer.addListener(playerEventListener);

            // A new loader is made with each new player, so setSubtitleOutput has no effect
            // before this point.
            subtitleLoader = new SubtitleLoader(context, this);
            Log.i(logTag, "Player has been prepared");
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

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            // Clearing the field lets prepare() build a fresh player and selector, and makes the
            // null-guarded methods fall back to their defaults.
            exoPlayer = null;
        }

        if (subtitleLoader != null) {
            subtitleLoader.release();
        }

        Log.i(logTag, "Player has been released");
    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready flag, so this is true while buffering or idle with playback
        // requested.
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // The player's value is returned as is, and this may be the library's unset-time marker
        // while the duration is unknown.
        return exoPlayer != null ? exoPlayer.getDuration() : 0;
    }

    @Override
    public void stop() {
        if (exoPlayer != null) {
            // Stopping leaves the player idle while sourceUrl is kept, so a play() with the same
            // URL prepares it again because the state is no longer ready.
            exoPlayer.stop();
            Log.i(logTag, "Player has been stopped.");
        }
    }

    @Override
    public long getSubtitleOffset() {
        return subtitleLoader != null ? subtitleLoader.getOffset() : 0;
    }

    @Override
    public List<Track> getTracks() {
        List<Track> list = new ArrayList<>();

        if (exoPlayer != null) {

            // trackSelector is non-null here, because it is built in the same prepare() call as
            // exoPlayer.
            com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (null != mappedTrackInfo)
            {
                int indexOfVideo = findVideoRendererIndex(mappedTrackInfo);
                TrackGroupArray availableTrackGroups = mappedTrackInfo.getTrackGroups(indexOfVideo);
                // Always first in the list. Its id of -1 is what selectTrack treats as clearing
                // overrides.
                list.add(new TrackInfo(-1, "Auto", 0, 0, indexOfVideo));
                for (int i = 0; i < availableTrackGroups.length; i++) {
                    TrackGroup trackGroup = availableTrackGroups.get(i);
                    for (int j = 0; j < trackGroup.length; j++) {
                        final String trackName = TrackLabels.makeLabel(trackGroup.getFormat(j));
                        // For one group of three variants the list becomes Auto followed by ids 0,
                        // 1 and 2, each with group 0 and the video renderer index.
                        TrackInfo t = new TrackInfo(j, trackName, trackGroup.getFormat(j).bitrate, i, indexOfVideo);
                        list.add(t);
                    }
                }
            }
        }
        return list;
    }

    private class PlayerEventListener extends Player.DefaultEventListener {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (playerListener != null) {

                // An error caused by this type becomes a CodedException carrying the cause's responseCode
                // value as its code. Other errors pass through unchanged.
                if (error.getCause() instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) {
                    com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException invalidResponseCodeError = (com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException) error.getCause();
                    playerListener.onError(new CodedException(invalidResponseCodeError.responseCode, "Invalid response", error.getCause()));
                } else {
                    playerListener.onError(error);
                }
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playState) {
            if (playerListener != null) {

                // ExoPlayer's state numbers are forwarded unchanged.
                playerListener.onPlayerStateChanged(playState);

                if (playState == ExoPlayer.STATE_READY && subtitleLoader.getSubtitlePath() != null) {
                    // Runs each time STATE_READY is reached with a subtitle path set, including after
                    // play() switches streams. It runs only when a playerListener is set.
                    subtitleLoader.loadSubtitles();
                }
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

            // A reason outside 0 to 3 is logged with an empty label.
            String reasonStr = "";

            switch (reason) {
                case 0:
                    reasonStr = "PERIOD_TRANSITION";
                    break;
                case 1:
                    reasonStr = "SEEK";
                    break;
                case 2:
                    reasonStr = "SEEK_AJUSTMENT";
                    break;
                case 3:
                    reasonStr = "INTERNAL";
                    break;
            }

            Log.i(logTag, "onPositionDiscontinuity: " + reasonStr);
        }
    }

}
