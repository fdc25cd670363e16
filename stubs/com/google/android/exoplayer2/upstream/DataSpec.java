// Stand-in for ExoPlayer's DataSpec (ExoPlayer can't be had here): what a DataSource is asked to open.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
