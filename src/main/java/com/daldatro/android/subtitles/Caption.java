/*
 * Holds one subtitle cue: start and end times plus its text, which starts as an empty string.
 */
package com.daldatro.android.subtitles;

public class Caption {
    public Time startTime, endTime;
    public String text = "";

    public Caption() {}
}
