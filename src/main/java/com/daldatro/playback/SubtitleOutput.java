package com.daldatro.playback;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.List;

/**
 * Forwards the active {@link Cue}s to a {@link SubtitleView}.
 */
public class SubtitleOutput implements TextRenderer.Output
{
    // ==============================
    // Public static final properties
    // ------------------------------
    public static final String TAG = SubtitleOutput.class.getSimpleName();
    // ========================
    // Private static property
    // ------------------------
    // N/A
    // ================
    // Private property
    // ----------------
    private SubtitleView view;
    // ===========
    // Constructor
    // -----------
    public SubtitleOutput(SubtitleView view)
    {
        // The view is kept as given and is used for every later update; it is never replaced.
        this.view = view;
    }
    // ==============================
    // Public / Protected static methods
    // ------------------------------
    // N/A
    // ============================
    // Public methods
    // ----------------------------
    /**
     * Called when there is a change in the {@link Cue}s.
     *
     * @param cues The {@link Cue}s that should be displayed.
     */
    @Override
    public void onCues(List<Cue> cues)
    {
        // A null view silently drops the cues. SubtitleLoader sends an empty list through here to
        // clear the display.
        if (view != null) {
            view.onCues(cues);
        }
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
