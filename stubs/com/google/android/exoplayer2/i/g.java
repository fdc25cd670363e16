// Stand-in for ExoPlayer's DataSource (ExoPlayer can't be had here), under the obfuscated names the
// app uses: g.a_2 = DataSource.Factory.
package com.google.android.exoplayer2.i;

import java.io.IOException;

public interface g {

    /** Opens the data; gives its length, or -1 when unknown. */
    long open(j dataSpec) throws IOException;

    /** Reads up to length bytes; gives -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface a_2 {

        /** createDataSource */
        g a();
    }
}
