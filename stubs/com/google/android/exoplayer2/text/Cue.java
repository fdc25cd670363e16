// Stand-in for ExoPlayer's text Cue (ExoPlayer can't be had here): a piece of subtitle text to show.
package com.google.android.exoplayer2.text;

/**
 * Text only, with no position, alignment or size.
 */
public final class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
