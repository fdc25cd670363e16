// Stand-in for ExoPlayer's Player (ExoPlayer can't be had here), under the obfuscated name the app
// uses: t.a_2 = Player.DefaultEventListener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface t {

    /** Player events; every callback does nothing unless overridden. */
    abstract class a_2 {

        /** onPlayerError */
        public void a(g_2 error) {
        }

        /** onTracksChanged */
        public void a(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        /** onPlayerStateChanged */
        public void a(boolean playWhenReady, int playbackState) {
        }

        /** onPositionDiscontinuity (1 = seek) */
        public void b(int reason) {
        }
    }
}
