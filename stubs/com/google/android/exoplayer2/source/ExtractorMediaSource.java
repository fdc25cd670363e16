// Stand-in for ExoPlayer's ExtractorMediaSource and its Factory (ExoPlayer can't be had here). The
// stand-in reads no media, so such a source has no track groups; of an MPEG-TS stream it reads the
// clock (PCR) of the first and the last packet that carry one, whose difference is the duration.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends MediaSource {

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                                 AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    public TrackGroupArray load() throws IOException {
        byte[] ts = readBytes(uri);
        long first = -1, last = -1;
        for (int at = 0; at + 188 <= ts.length && ts[at] == 0x47; at += 188) {
            // an adaptation field (control 2 or 3) that is long enough and has the PCR flag
            if ((ts[at + 3] & 0x20) != 0 && (ts[at + 4] & 0xff) >= 7 && (ts[at + 5] & 0x10) != 0) {
                long base = 0;
                for (int i = 0; i < 4; i++) {
                    base = base << 8 | (ts[at + 6 + i] & 0xff);
                }
                last = base << 1 | (ts[at + 10] & 0xff) >> 7;
                if (first < 0) {
                    first = last;
                }
            }
        }
        if (last > first) {
            durationMs = (last - first) / 90;
        }
        return new TrackGroupArray();
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      AdaptiveMediaSourceEventListener eventListener) {
            return new ExtractorMediaSource(uri, dataSourceFactory, eventHandler, eventListener);
        }
    }
}
