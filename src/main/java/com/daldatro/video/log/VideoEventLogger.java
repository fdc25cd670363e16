/*
 * Receives the player's video renderer callbacks and writes each one to the debug log under the
 * tag given at construction. It keeps no state besides the tag and sends nothing back to the
 * player, so it can be attached purely for diagnostics.
 */
package com.daldatro.video.log;

import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class VideoEventLogger implements VideoRendererEventListener
{
    // ==============================
    // Public static final properties
    // ------------------------------
    // N/A
    // ========================
    // Private static property
    // ------------------------
    // N/A
    // ================
    // Private property
    // ----------------
    private final String tag;
    // ===========
    // Constructor
    // -----------
    public VideoEventLogger(String tag)
    {
        this.tag = tag;
    }
    // ==============================
    // Public / Protected static methods
    // ------------------------------
    // N/A
    // ============================
    // Public methods
    // ----------------------------
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        // The unapplied rotation is not logged; for example, 1920 by 1080 at square pixels logs
        // "VideoSizeChanged: w=1920 h=1080 ratio=1.0".
        Log.d(tag, String.format("VideoSizeChanged: w=%s h=%s ratio=%s", width, height, pixelWidthHeightRatio));
    }


    @Override
    public void onDroppedFrames(int count, long elapsedMs)
    {
        // The count is the number of frames dropped within the elapsed milliseconds.
        Log.d(tag, "DroppedFrames: count=" + count + "; elapsedMs=" + elapsedMs);
    }


    @Override
    public void onRenderedFirstFrame(Surface surface)
    {
        Log.d(tag, "Rendered first frame");
    }


    @Override
    public void onVideoInputFormatChanged(Format format)
    {
        // Logs the full format description produced by the Format's own toString.
        Log.d(tag, "VideoInputFormatChanged: " + format.toString());
    }


    @Override
    public void onVideoEnabled(DecoderCounters counters)
    {
        // Logs the decoder counters as their toString renders them when video rendering starts.
        Log.d(tag, "VideoEnabled: " + counters.toString());
    }


    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs)
    {
        // Only the decoder name is logged; both timing arguments are ignored.
        Log.d(tag, "DecoderInitialized: " + decoderName);
    }


    @Override
    public void onVideoDisabled(DecoderCounters counters)
    {
        // Logs the final counter values when video rendering stops.
        Log.d(tag, "Video disabled: " + counters.toString());
    }


    // ============================
    // Package private methods
    // ----------------------------
    // N/A
    // ============================
    // Protected methods
    // ----------------------------
    // N/A
    // ============================
    // Private methods
    // ----------------------------
    // N/A
    // ==============================
    // Public static class / interface
    // ------------------------------
    // N/A
    // ===============================
    // Private static class / interface
    // -------------------------------
    // N/A
}
