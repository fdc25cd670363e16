// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer can't be had here). Without an override a
// renderer plays its first group through the adaptive factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public final class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection selectDefault(TrackGroupArray groups) {
        TrackGroup group = groups.get(0);
        int[] tracks = new int[group.length];
        for (int n = 0; n < tracks.length; n++) {
            tracks[n] = n;
        }
        return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
    }
}
