// Stand-in for ExoPlayer's HlsMediaSource and its Factory (ExoPlayer can't be had here). The variants
// that a master playlist lists with #EXT-X-STREAM-INF (BANDWIDTH, RESOLUTION) make one group of video
// formats; the duration is that of the segments (#EXTINF) of the first variant's media playlist.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends MediaSource {

    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final Pattern BANDWIDTH = Pattern.compile("(?:^|,)BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("(?:^|,)RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    public TrackGroupArray load() throws IOException {
        // Unlike ExoPlayer's playlist parser, which rejects input that does not begin with
        // #EXTM3U, this stub reads any text and treats a file with no #EXT-X-STREAM-INF lines as a
        // media playlist.
        String playlist = read(uri);
        List<Format> variants = new ArrayList<>();
        String[] lines = playlist.split("\r?\n");
        for (int n = 0; n < lines.length; n++) {
            if (lines[n].startsWith(STREAM_INF)) {
                String attributes = lines[n].substring(STREAM_INF.length());
                Matcher bandwidth = BANDWIDTH.matcher(attributes);
                Matcher resolution = RESOLUTION.matcher(attributes);
                boolean sized = resolution.find();
                variants.add(new Format(n + 1 < lines.length ? lines[n + 1].trim() : null,
                        bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : Format.NO_VALUE,
                        sized ? Integer.parseInt(resolution.group(1)) : Format.NO_VALUE,
                        sized ? Integer.parseInt(resolution.group(2)) : Format.NO_VALUE));
            }
        }
        String media = variants.isEmpty() ? playlist
                : read(Uri.parse(URI.create(uri.toString()).resolve(variants.get(0).id).toString()));
        double seconds = 0;
        for (Matcher segment = EXTINF.matcher(media); segment.find(); ) {
            seconds += Double.parseDouble(segment.group(1));
        }
        if (seconds > 0) {
            durationMs = (long) (seconds * 1000);
        }
        // #EXT-X-MEDIA renditions such as alternate audio or subtitles are ignored, so there is at
        // most one group of variants; ExoPlayer gives them their own track groups.
        return variants.isEmpty() ? new TrackGroupArray()
                : new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0])));
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                AdaptiveMediaSourceEventListener eventListener) {
            return new HlsMediaSource(uri, dataSourceFactory, eventHandler, eventListener);
        }
    }
}
