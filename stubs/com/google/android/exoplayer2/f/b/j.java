// Stand-in for ExoPlayer's HlsMediaSource (ExoPlayer can't be had here), under the obfuscated names the
// app uses: j.a_2 = HlsMediaSource.Factory. The variants that a master playlist lists with
// #EXT-X-STREAM-INF (BANDWIDTH, RESOLUTION) make one group of video formats; the duration is that of
// the segments (#EXTINF) of the first variant's media playlist.
package com.google.android.exoplayer2.f.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.f.h;
import com.google.android.exoplayer2.f.i;
import com.google.android.exoplayer2.f.o;
import com.google.android.exoplayer2.f.p;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class j extends h {

    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final Pattern BANDWIDTH = Pattern.compile("(?:^|,)BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("(?:^|,)RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    private j(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, i eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    public p load() throws IOException {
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
        return variants.isEmpty() ? new p() : new p(new o(variants.toArray(new Format[0])));
    }

    public static final class a_2 {

        private final DataSource.Factory dataSourceFactory;

        public a_2(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource */
        public j a(Uri uri, Handler eventHandler, i eventListener) {
            return new j(uri, dataSourceFactory, eventHandler, eventListener);
        }
    }
}
