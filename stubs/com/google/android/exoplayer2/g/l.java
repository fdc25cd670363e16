// Stand-in for ExoPlayer's TextRenderer (ExoPlayer can't be had here), under the obfuscated names the
// app uses: l.a_2 = TextRenderer.Output.
package com.google.android.exoplayer2.g;

import java.util.List;

public final class l {

    private l() {
    }

    public interface a_2 {

        /** onCues */
        void a(List<b_2> cues);
    }
}
