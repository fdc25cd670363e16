// Stand-in for ExoPlayer's DecoderCounters (ExoPlayer can't be had here). The stand-in decodes
// nothing, so there is nothing to count.
package com.google.android.exoplayer2.decoder;

/**
 * Empty, without ExoPlayer's counter fields.
 */
public final class DecoderCounters {
}
