// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer can't be had here), under the obfuscated
// name the app uses. Without an override a renderer plays its first group through the adaptive
// factory.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public final class c_2 extends e {

    private final f.a_2 adaptiveTrackSelectionFactory;

    public c_2(f.a_2 adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected f selectDefault(TrackGroupArray groups) {
        TrackGroup group = groups.get(0);
        int[] tracks = new int[group.length];
        for (int n = 0; n < tracks.length; n++) {
            tracks[n] = n;
        }
        return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
    }
}
