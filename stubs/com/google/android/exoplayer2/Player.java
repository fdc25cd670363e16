// Stand-in for ExoPlayer's Player and its DefaultEventListener (ExoPlayer can't be had here).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** Player events; every callback does nothing unless overridden. */
    abstract class DefaultEventListener {

        public void onPlayerError(ExoPlaybackException error) {
        }

        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        /** 1 = seek */
        public void onPositionDiscontinuity(int reason) {
        }
    }
}
