/*
 * Static helper that builds a display string from a video Format's size and bitrate.
 */
package com.daldatro.player;

import com.google.android.exoplayer2.Format;

import java.util.Locale;

/**
 * Names a video format for the track list, e.g. "1280x720, 2.50 Mbps". Unknown parts are left out.
 */
final class TrackLabels {

    private TrackLabels() {
    }

    static String makeLabel(Format format) {
        String label = format.width > 0 && format.height > 0 ? format.width + "x" + format.height : "";
        if (format.bitrate > 0) {
            // Bitrate is in bits per second, so 2500000 / 1000000 gives "2.50"; Locale.US keeps
            // the decimal point a dot.
            label += (label.isEmpty() ? "" : ", ") + String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f);
        }
        // Returns "?" when neither size nor bitrate is known.
        return label.isEmpty() ? "?" : label;
    }
}
