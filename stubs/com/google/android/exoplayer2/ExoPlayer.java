// Stand-in for ExoPlayer's ExoPlayer interface (ExoPlayer can't be had here): the playback states.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
}
