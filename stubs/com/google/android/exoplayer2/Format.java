// Stand-in for ExoPlayer's Format (ExoPlayer can't be had here): one video variant of a stream.
package com.google.android.exoplayer2;

public final class Format {

    /** Value of a field that is not known. */
    public static final int NO_VALUE = -1;

    public final String id;
    /** The bitrate in bit/s. */
    public final int bitrate;
    public final int width;
    public final int height;

    public Format(String id, int bitrate, int width, int height) {
        this.id = id;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + bitrate + ", [" + width + ", " + height + "])";
    }
}
