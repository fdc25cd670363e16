// Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer can't be had here): the track groups of a
// renderer.
package com.google.android.exoplayer2.source;

/**
 * Lacks ExoPlayer's EMPTY, indexOf and equals.
 */
public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        this.length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }
}
