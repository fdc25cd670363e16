// Stand-in for ExoPlayer's ExoPlayerFactory (ExoPlayer can't be had here), under the obfuscated name
// the app uses.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class i_2 {

    private i_2() {
    }

    /** newSimpleInstance */
    public static y a(Context context, MappingTrackSelector trackSelector) {
        return new y(trackSelector);
    }
}
