// Stand-in for ExoPlayer's TrackSelectionArray (ExoPlayer can't be had here): one selection (or null)
// per renderer.
package com.google.android.exoplayer2.trackselection;

/**
 * Lacks ExoPlayer's length and getAll.
 */
public final class TrackSelectionArray {

    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
    }

    public TrackSelection get(int rendererIndex) {
        return selections[rendererIndex];
    }
}
