/*
 * Gson model of one guide programme whose start and stop times arrive as compact timestamp
 * strings. getStartMillis turns the start string into epoch milliseconds through one formatter
 * shared by all instances.
 */
package com.daldatro.android.models.epg;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class EpgProgramme {
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String description;
    @SerializedName("start")
    private String start;
    @SerializedName("stop")
    private String stop;
    @SerializedName("icon")
    private Object icon;

    private float progress = -1F;
    private String label = null;

    /**
     * The pattern reads year through seconds with no separators. Setting the UTC zone makes those
     * digits count as UTC, not device time. SimpleDateFormat is not thread-safe, so parsing from
     * several threads at once needs outside locking.
     */
    public final static SimpleDateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public long getStartMillis() {
        long result = 0;
        try {
            // DateFormat.parse reads from the start of the string and ignores trailing text, such
            // as a zone suffix.
            result = DATE_FORMAT.parse(getStart()).getTime();
        } catch (ParseException ignored) {
            // an unparsable start time yields 0
        }
        return result;
    }

    @Override
    public String toString() {
        return "EPGProgramme{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", start=" + start +
                ", stop=" + stop +
                ", icon=" + icon +
                '}';
    }
}
