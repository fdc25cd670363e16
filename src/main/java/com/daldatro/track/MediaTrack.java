/*
 * Track for a MediaPlayer track that keeps its index, its language text and its type code.
 */
package com.daldatro.track;

/**
 * A track of android.media.MediaPlayer. Its name is the track's language.
 */
public class MediaTrack implements Track
{
    private int id;
    private String language;
    private int trackType;

    public MediaTrack(int id, String language, int trackType)
    {
        this.id = id;
        this.language = language;
        this.trackType = trackType;
    }

    @Override
    public int getId()
    {
        return id;
    }


    @Override
    public String getName()
    {
        // The language is returned as given to the constructor, so whatever the caller passed,
        // including null, is the name.
        return language;
    }
}
