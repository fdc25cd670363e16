// Stand-in for ExoPlayer's TrackSelection and its Factory (ExoPlayer can't be had here).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Only getSelectedFormat of ExoPlayer's many members.
 */
public interface TrackSelection {

    Format getSelectedFormat();

    interface Factory {

        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }
}
