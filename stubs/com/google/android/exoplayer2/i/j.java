// Stand-in for ExoPlayer's DataSpec (ExoPlayer can't be had here), under the obfuscated name the app
// uses: what a DataSource is asked to open.
package com.google.android.exoplayer2.i;

import android.net.Uri;

public final class j {

    public final Uri uri;

    public j(Uri uri) {
        this.uri = uri;
    }
}
