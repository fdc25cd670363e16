/*
 * Gson model of one stream segment with a start (from) and a duration.
 */
package com.daldatro.android.models.stream;

import com.google.gson.annotations.SerializedName;

public class StreamRange {
    @SerializedName("from") private long from;
    @SerializedName("duration") private long duration;

    //This variable exists only locally. It caches values from Range resolution
    private long position = -1;

    public long getFrom() {
        return from;
    }

    /**
     * -1 means unresolved. StreamInfo.resolvePosition fills this on first use and returns the
     * cached value afterwards.
     */
    public void setPosition(long position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Example: from 100 and duration 10 give 110. A sum past Long.MAX_VALUE would wrap negative.
     */
    public long getEnd() {
        return from + duration;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "Range{" +
                "from=" + from +
                ", duration=" + duration +
                '}';
    }
}
