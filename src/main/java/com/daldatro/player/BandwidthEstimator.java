package com.daldatro.player;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.SlidingPercentile;

/**
 * Estimates bandwidth by listening to data transfers across a network.
 * <p>
 * This bandwidth meter outputs a single value, being an esimate of the network's bandwidth.
 * The estimate is calculated using a {@link com.google.android.exoplayer2.util.SlidingPercentile} from individual transfer rate
 * samples.
 */
public class BandwidthEstimator implements com.google.android.exoplayer2.upstream.BandwidthMeter, TransferListener<Object> {

    /**
     * An estimate is published only once 2000 ms in total have been sampled, or 512 KiB (524,288
     * bytes), whichever comes first.
     */
    private static final int ELAPSED_MILLIS_FOR_ESTIMATE = 2000;
    private static final int BYTES_TRANSFERRED_FOR_ESTIMATE = 512 * 1024;

    private final Handler eventHandler;
    private final com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener;
    private final SlidingPercentile percentile;
    private final com.google.android.exoplayer2.util.Clock clock;

    private int activeTransferCount;
    private long sampleStartTimeMs;
    private long bytesInSample;
    private long totalElapsedMs;
    private long totalBytes;
    private long bitrateEstimate;

    /**
     * Creates a bandwidth meter with default parameters.
     */
    public BandwidthEstimator() {
        this(null, null);
    }

    /**
     * Creates a bandwidth meter with default parameters.
     *
     * @param eventHandler      A handler for events.
     * @param eventListener     A listener of events.
     */
    public BandwidthEstimator(Handler eventHandler, com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener) {
        this(eventHandler, eventListener, 2000);
    }

    /**
     * Creates a bandwidth meter with default parameters.
     *
     * @param eventHandler      A handler for events.
     * @param eventListener     A listener of events.
     * @param maxWeight See {@link SlidingPercentile#SlidingPercentile(int)}.
     */
    public BandwidthEstimator(Handler eventHandler, com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener, int maxWeight) {
        this(eventHandler, eventListener, maxWeight, com.google.android.exoplayer2.util.Clock.DEFAULT);
    }

    public BandwidthEstimator(Handler eventHandler, com.google.android.exoplayer2.upstream.BandwidthMeter.EventListener eventListener, int maxWeight,
                              com.google.android.exoplayer2.util.Clock clock) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.percentile = new SlidingPercentile(maxWeight);
        this.clock = clock;
        // -1 means no estimate yet. reset() restores it.
        bitrateEstimate = -1;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        // Needs a transfer in progress, so each call must follow a matching onTransferStart.
        com.google.android.exoplayer2.util.Assertions.checkState(activeTransferCount > 0);
        long nowMs = clock.elapsedRealtime();
        int elapsedMs = (int) (nowMs - sampleStartTimeMs);
        totalElapsedMs += elapsedMs;
        totalBytes += bytesInSample;
        // Zero-length samples still add their bytes to the totals but yield no rate, which avoids
        // a division by zero.
        if (elapsedMs > 0) {
            // Example: 250,000 bytes over 1,000 ms gives 250000 * 8000 / 1000 = 2,000,000 bits per
            // second. The long division runs before the float assignment.
            float bitsPerSecond = bytesInSample * 8000L / elapsedMs;
            // The weight grows with the square root of the sample size: 1,000,000 bytes weighs
            // 1000 and 10,000 bytes weighs 100.
            percentile.addSample((int) Math.sqrt(bytesInSample), bitsPerSecond);
            if (totalElapsedMs >= ELAPSED_MILLIS_FOR_ESTIMATE || totalBytes >= BYTES_TRANSFERRED_FOR_ESTIMATE) {
                float bitrateEstimateFloat = percentile.getPercentile(0.5f);
                // A NaN result maps back to -1, the no-estimate value.
                bitrateEstimate = Float.isNaN(bitrateEstimateFloat) ? -1 : (long) bitrateEstimateFloat;
            }
        }
        // Every sample is posted, including ones with 0 ms elapsed. The estimate sent may still be
        // -1.
        notifyBandwidthSample(elapsedMs, bytesInSample, bitrateEstimate);
        // While other transfers stay open, the next sample starts now. Otherwise the next
        // onTransferStart restarts the clock.
        if (--activeTransferCount > 0) {
            sampleStartTimeMs = nowMs;
        }
        bytesInSample = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        bytesInSample += bytes;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        // Only the first of several overlapping transfers sets the start time, so concurrent
        // transfers share one sample window.
        if (activeTransferCount == 0) {
            sampleStartTimeMs = clock.elapsedRealtime();
        }
        activeTransferCount++;
    }

    private void notifyBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
    }

    /**
     * Clears the estimate and the totals, so the 2000 ms or 512 KiB threshold must be reached
     * again. Samples already given to percentile are kept. Transfers still open stay counted, and
     * their sample starts again now.
     */
    public synchronized void reset() {
        bitrateEstimate = -1;
        totalElapsedMs = 0;
        totalBytes = 0;
        sampleStartTimeMs = clock.elapsedRealtime();
        bytesInSample = 0;
    }
}
