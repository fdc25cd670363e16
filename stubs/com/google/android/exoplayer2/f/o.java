// Stand-in for ExoPlayer's TrackGroup (ExoPlayer can't be had here), under the obfuscated names the
// app uses: field a = length, a(i) = getFormat(i).
package com.google.android.exoplayer2.f;

import com.google.android.exoplayer2.Format;

public final class o {

    public final int a;
    private final Format[] formats;

    public o(Format... formats) {
        this.formats = formats;
        this.a = formats.length;
    }

    public Format a(int index) {
        return formats[index];
    }
}
