// Stand-in for ExoPlayer's ExtractorMediaSource (ExoPlayer can't be had here), under the obfuscated
// names the app uses: f.a_2 = ExtractorMediaSource.Factory. The stand-in reads no media container,
// so such a source has no track groups.
package com.google.android.exoplayer2.f;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.i.g;

public final class f extends h {

    private f(Uri uri, g.a_2 dataSourceFactory, Handler eventHandler, i eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected p tracks(String body) {
        return new p();
    }

    public static final class a_2 {

        private final g.a_2 dataSourceFactory;

        public a_2(g.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource */
        public f a(Uri uri, Handler eventHandler, i eventListener) {
            return new f(uri, dataSourceFactory, eventHandler, eventListener);
        }
    }
}
