// Stand-in for ExoPlayer's text Cue (ExoPlayer can't be had here), under the obfuscated name the app
// uses: a piece of subtitle text to show.
package com.google.android.exoplayer2.g;

public final class b_2 {

    public final CharSequence text;

    public b_2(CharSequence text) {
        this.text = text;
    }
}
