// Stand-in for ExoPlayer's TrackSelection (ExoPlayer can't be had here), under the obfuscated names the
// app uses: f.a_2 = TrackSelection.Factory.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface f {

    Format getSelectedFormat();

    interface a_2 {

        f createTrackSelection(TrackGroup group, int... tracks);
    }
}
