// Stand-in for ExoPlayer's TextRenderer (ExoPlayer can't be had here): only its Output, which receives
// the cues to show.
package com.google.android.exoplayer2.text;

import java.util.List;

/**
 * Can't be created and renders nothing.
 */
public final class TextRenderer {

    private TextRenderer() {
    }

    public interface Output {

        void onCues(List<Cue> cues);
    }
}
