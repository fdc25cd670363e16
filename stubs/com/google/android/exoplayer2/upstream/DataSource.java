// Stand-in for ExoPlayer's DataSource and its Factory (ExoPlayer can't be had here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    /** Opens the data; gives its length, or -1 when unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; gives -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
