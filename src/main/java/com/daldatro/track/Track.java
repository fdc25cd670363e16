package com.daldatro.track;

/**
 * A selectable track with an id and a name.
 */
public interface Track
{
    int getId();


    /**
     * TrackInfo returns the name exactly as passed in, which can be null.
     */
    String getName();
}
