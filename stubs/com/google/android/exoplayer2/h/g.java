// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer can't be had here), under the obfuscated
// name the app uses: one selection (or null) per renderer.
package com.google.android.exoplayer2.h;

public final class g {

    private final f[] selections;

    public g(f... selections) {
        this.selections = selections;
    }

    public f get(int rendererIndex) {
        return selections[rendererIndex];
    }
}
