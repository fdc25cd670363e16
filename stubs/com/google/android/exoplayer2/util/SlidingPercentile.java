// Stand-in for ExoPlayer's SlidingPercentile (ExoPlayer can't be had here): a weighted percentile over
// the newest samples, whose weights add up to at most maxWeight (the oldest sample loses weight
// first).
package com.google.android.exoplayer2.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SlidingPercentile {

    private static final class Sample {
        int weight;
        final float value;

        Sample(int weight, float value) {
            this.weight = weight;
            this.value = value;
        }
    }

    private final int maxWeight;
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private int totalWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(int weight, float value) {
        samples.addLast(new Sample(weight, value));
        totalWeight += weight;
        while (totalWeight > maxWeight) {
            Sample oldest = samples.peekFirst();
            int excess = totalWeight - maxWeight;
            if (oldest.weight <= excess) {
                samples.removeFirst();
                totalWeight -= oldest.weight;
            } else {
                oldest.weight -= excess;
                totalWeight -= excess;
            }
        }
    }

    /** The smallest value whose weight, with all smaller values, reaches the share. */
    public float getPercentile(float percentile) {
        if (samples.isEmpty()) {
            return Float.NaN;
        }
        List<Sample> sorted = new ArrayList<>(samples);
        Collections.sort(sorted, new Comparator<Sample>() {
            @Override
            public int compare(Sample x, Sample y) {
                return Float.compare(x.value, y.value);
            }
        });
        float desiredWeight = percentile * totalWeight;
        int weight = 0;
        for (Sample sample : sorted) {
            weight += sample.weight;
            if (weight >= desiredWeight) {
                return sample.value;
            }
        }
        return sorted.get(sorted.size() - 1).value;
    }
}
