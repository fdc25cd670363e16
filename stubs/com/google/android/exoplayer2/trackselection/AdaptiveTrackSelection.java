// Stand-in for ExoPlayer's AdaptiveTrackSelection and its Factory (ExoPlayer can't be had here). It
// picks, when the tracks become known, the highest bitrate that fits the bandwidth (the meter's
// estimate times the fraction, or the initial bitrate while there is no estimate), else the lowest.
// It does not adapt afterwards.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    private final Format format;

    private AdaptiveTrackSelection(Format format) {
        this.format = format;
    }

    @Override
    public Format getSelectedFormat() {
        return format;
    }

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;
        private final int maxInitialBitrate;
        private final float bandwidthFraction;

        /**
         * Ignores the three duration arguments, and the pick never changes once made, while
         * ExoPlayer's selection keeps re-evaluating as the estimate moves.
         */
        public Factory(BandwidthMeter bandwidthMeter, int maxInitialBitrate, int minDurationForQualityIncreaseMs,
                       int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs,
                       float bandwidthFraction) {
            this.bandwidthMeter = bandwidthMeter;
            this.maxInitialBitrate = maxInitialBitrate;
            this.bandwidthFraction = bandwidthFraction;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            long estimate = bandwidthMeter.getBitrateEstimate();
            long allowed = estimate == -1 ? maxInitialBitrate : (long) (estimate * bandwidthFraction);
            Format best = null, lowest = null;
            for (int track : tracks) {
                Format format = group.getFormat(track);
                if (format.bitrate <= allowed && (best == null || format.bitrate > best.bitrate)) {
                    best = format;
                }
                if (lowest == null || format.bitrate < lowest.bitrate) {
                    lowest = format;
                }
            }
            return new AdaptiveTrackSelection(best != null ? best : lowest);
        }
    }
}
