/*
 * Single callback through which a chosen Track is passed to a listener.
 */
package com.daldatro.track;

public interface TrackListener
{
    void onTrackSelected(Track track);
}
