// Stand-in for ExoPlayer's HttpDataSource (ExoPlayer can't be had here), under the obfuscated names
// the app uses: o.e = HttpDataSource.InvalidResponseCodeException.
package com.google.android.exoplayer2.i;

import java.io.IOException;

public interface o extends g {

    /** The server answered with a status outside 2xx. */
    final class e extends IOException {

        /** The HTTP response code. */
        public final int c;

        public e(int responseCode, j dataSpec) {
            super("Response code: " + responseCode + " for " + dataSpec.uri);
            this.c = responseCode;
        }
    }
}
