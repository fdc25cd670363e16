// Stand-in for ExoPlayer's FixedTrackSelection (ExoPlayer can't be had here), under the obfuscated
// names the app uses: d_2.a_2 = FixedTrackSelection.Factory. It plays the one track it is given.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class d_2 implements f {

    private final Format format;

    private d_2(Format format) {
        this.format = format;
    }

    @Override
    public Format getSelectedFormat() {
        return format;
    }

    public static final class a_2 implements f.a_2 {

        @Override
        public f createTrackSelection(TrackGroup group, int... tracks) {
            return new d_2(group.getFormat(tracks[0]));
        }
    }
}
