// Stand-in for ExoPlayer's HttpDataSource and its InvalidResponseCodeException (ExoPlayer can't be had
// here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends IOException {

        /** The HTTP response code. */
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode + " for " + dataSpec.uri);
            this.responseCode = responseCode;
        }
    }
}
