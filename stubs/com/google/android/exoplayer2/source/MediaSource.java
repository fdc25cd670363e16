// Stand-in for ExoPlayer's MediaSource (ExoPlayer can't be had here). The stand-in source loads its
// address once through the app's DataSource.Factory and reads the track groups (and the duration,
// when it can) from what it got; the listener hears of each load on the app's handler.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An abstract class fetched in one blocking load call, whereas ExoPlayer's MediaSource is an
 * interface that prepares periods and reports timelines.
 */
public abstract class MediaSource {

    /** C.TIME_UNSET */
    public static final long TIME_UNSET = -9223372036854775807L;
    /** C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, C.TRACK_TYPE_VIDEO */
    private static final int DATA_TYPE_MANIFEST = 4, TRACK_TYPE_UNKNOWN = -1, TRACK_TYPE_VIDEO = 2;

    protected final Uri uri;
    /** Known once loaded, if the media says it. */
    protected long durationMs = TIME_UNSET;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Loads the address (on the player's loading thread) and gives its video track groups. */
    public abstract TrackGroupArray load() throws IOException;

    public long getDurationMs() {
        return durationMs;
    }

    /** The body of readBytes as UTF-8 text (playlists). */
    protected String read(Uri uri) throws IOException {
        return new String(readBytes(uri), "UTF-8");
    }

    /** Loads one address through the app's DataSource.Factory, telling the listener; gives the body. */
    protected byte[] readBytes(Uri uri) throws IOException {
        final DataSpec dataSpec = new DataSpec(uri);
        final long startMs = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadStarted(dataSpec, DATA_TYPE_MANIFEST, TRACK_TYPE_UNKNOWN, null, 0, null,
                        TIME_UNSET, TIME_UNSET, startMs);
            }
        });
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(dataSpec);
            byte[] buffer = new byte[4096];
            for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                body.write(buffer, 0, read);
            }
        } catch (final IOException e) {
            final long endMs = SystemClock.elapsedRealtime();
            post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(dataSpec, DATA_TYPE_MANIFEST, TRACK_TYPE_UNKNOWN, null, 0, null,
                            TIME_UNSET, TIME_UNSET, endMs, endMs - startMs, body.size(), e, false);
                }
            });
            throw e;
        } finally {
            dataSource.close();
        }
        final long endMs = SystemClock.elapsedRealtime();
        post(new Runnable() {
            @Override
            public void run() {
                eventListener.onLoadCompleted(dataSpec, DATA_TYPE_MANIFEST, TRACK_TYPE_UNKNOWN, null, 0, null,
                        TIME_UNSET, TIME_UNSET, endMs, endMs - startMs, body.size());
            }
        });
        return body.toByteArray();
    }

    /** Tells the listener that the player now plays this video format. */
    public void formatChanged(final Format format, final long mediaTimeMs) {
        post(new Runnable() {
            @Override
            public void run() {
                eventListener.onDownstreamFormatChanged(TRACK_TYPE_VIDEO, format, 0, null, mediaTimeMs);
            }
        });
    }

    private void post(Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(event);
        }
    }
}
