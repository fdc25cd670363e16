// Stand-in for ExoPlayer's CaptionStyleCompat (ExoPlayer can't be had here): how SubtitleView draws
// its text.
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {

    /**
     * Lacks EDGE_TYPE_RAISED, EDGE_TYPE_DEPRESSED, DEFAULT and createFromCaptionStyle, which
     * ExoPlayer has.
     */
    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
