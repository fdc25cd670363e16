// Stand-in for ExoPlayer's FixedTrackSelection and its Factory (ExoPlayer can't be had here). It plays
// the one track it is given.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {

    private final Format format;

    private FixedTrackSelection(Format format) {
        this.format = format;
    }

    @Override
    public Format getSelectedFormat() {
        return format;
    }

    public static final class Factory implements TrackSelection.Factory {

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            // Uses tracks[0] and ignores the rest; ExoPlayer's factory requires exactly one track.
            return new FixedTrackSelection(group.getFormat(tracks[0]));
        }
    }
}
