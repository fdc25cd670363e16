// Stand-in for ExoPlayer's DecoderCounters (ExoPlayer can't be had here), under the obfuscated name
// the app uses. The stand-in decodes nothing, so there is nothing to count.
package com.google.android.exoplayer2.b;

public final class d_2 {
}
