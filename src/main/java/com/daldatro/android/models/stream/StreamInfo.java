/*
 * Gson model of a stream reply: a stream string, a warning, an error and a list of time ranges,
 * plus lookups that map a playback position onto those ranges. Offsets are measured from the first
 * range's from value, so every lookup needs a non-empty list, because get(0) on an empty list
 * throws IndexOutOfBoundsException.
 */
package com.daldatro.android.models.stream;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StreamInfo {
    @SerializedName("stream") private String stream;
    @SerializedName("warning") private String warning;
    @SerializedName("error") private String error;
    @SerializedName("ranges") private List<StreamRange> ranges;

    /**
     * Returns the cached position if one is set. Otherwise it takes the range's offset from the
     * first range, subtracts the durations of all ranges before it, and caches the result.
     * Example: with ranges (from 100, duration 10) and (120, 10), the second range gives 120 - 100
     * = 20, minus 10, which is 10.
     */
    public long resolvePosition(StreamRange range) {
        long result = range.getPosition();
        if (result == -1) {
            long start = ranges.get(0).getFrom();
            result = range.getFrom() - start;
            {
                long dur = 0;
                // Stops on identity rather than equals, so the range passed in must be an element
                // of this list.
                for (int i = 0; (ranges.get(i) != range) && (i < ranges.size()); i++) {
                    dur += ranges.get(i).getDuration();
                }
                result -= dur;
            }
            range.setPosition(result);
        }
        return result;
    }

    /**
     * @param position Position passed in milliseconds
     * @return Range of playlist where position was found, null if none matches,
     * or the last range when position lies past its end
     */
    public StreamRange rangeAt(long position) {
        position /= 1000;
        long start = ranges.get(0).getFrom();
        StreamRange result = ranges.get(ranges.size() - 1);
        // Past the last range's end, the last range is returned. Inside that span, a position in a
        // gap yields null. With the ranges above, 25000 ms gives the second range, 15000 ms gives
        // null and 40000 ms gives the last range.
        if (position <= result.getEnd() - start) {
            for (StreamRange range : ranges) {
                long diff = range.getFrom() - start;
                if ((position >= diff) && (position <= diff + range.getDuration())) {
                    result = range;
                    break;
                }
                result = null;
            }
        }
        return result;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the first range whose offset is strictly greater than the position in seconds, or
     * the last range if there is none. With the ranges above, 5000 ms gives the second range.
     */
    public StreamRange nextRangeAt(long position) {
        position /= 1000;
        long start = ranges.get(0).getFrom();
        StreamRange result = ranges.get(ranges.size() - 1);
        for (StreamRange range : ranges) {
            if (position < (range.getFrom() - start)) {
                result = range;
                break;
            }
        }
        return result;
    }

    public List<StreamRange> getRanges() {
        return ranges;
    }

    @Override
    public String toString() {
        return "StreamInfo{" +
                "stream='" + stream + '\'' +
                ", warning='" + warning + '\'' +
                ", error='" + error + '\'' +
                ", ranges=" + ranges +
                '}';
    }
}
