/*
 * Turns a fixed-position caption timestamp into a millisecond count kept in a public field.
 */
package com.daldatro.android.subtitles;

/**
 * A caption time. Only the "hh:mm:ss,ms" format is read, e.g. "00:00:01,500" is 1500 ms.
 */
public class Time {
    public int milliseconds;

    /**
     * Any other format leaves milliseconds at 0; a value that is too short or has non-digits in
     * those positions throws.
     */
    public Time(String format, String value) {
        if (format.equalsIgnoreCase("hh:mm:ss,ms")) {
            int h = Integer.parseInt(value.substring(0, 2));
            int m = Integer.parseInt(value.substring(3, 5));
            int s = Integer.parseInt(value.substring(6, 8));
            int ms = Integer.parseInt(value.substring(9, 12));
            // For example, "01:02:03,004" gives ((1*60+2)*60+3)*1000+4 = 3723004.
            milliseconds = ((h * 60 + m) * 60 + s) * 1000 + ms;
        }
    }

    public int getMilliseconds() {
        return milliseconds;
    }
}
