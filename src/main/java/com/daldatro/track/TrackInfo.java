/*
 * Holds one selectable track's id, name, bitrate, group id and renderer index, all fixed at
 * construction. Getters expose everything except bitrate, which appears only in toString.
 */
package com.daldatro.track;

public class TrackInfo implements Track
{
    // ==============================
    // Public static final properties
    // ------------------------------
    // N/A
    // ========================
    // Private static property
    // ------------------------
    // N/A
    // ================
    // Private property
    // ----------------
    private int id;
    private String name;
    /**
     * Has no getter; it is read only by toString.
     */
    private int bitrate;
    private int groupId;
    /**
     * Stored exactly as given, with no range check.
     */
    private int rendererIndex;

    // ===========
    // Constructor
    // -----------
    public TrackInfo(int id, String name, int bitrate, int groupId, int rendererIndex)
    {
        this.id = id;
        this.name = name;
        this.bitrate = bitrate;
        this.groupId = groupId;
        this.rendererIndex = rendererIndex;
    }
    // ==============================
    // Public / Protected static methods
    // ------------------------------
    // N/A
    // ============================
    // Public methods
    // ----------------------------
    @Override
    public int getId()
    {
        return id;
    }


    @Override
    public String getName()
    {
        return name;
    }


    public int getGroupId()
    {
        return groupId;
    }


    public int getRendererIndex()
    {
        return rendererIndex;
    }


    @Override
    public String toString()
    {
        // Example output: ExoTrack{id='3', name='English', bitrate=128000, groupId=1,
        // rendererIndex=2}.
        return "ExoTrack{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", bitrate=" + bitrate +
                ", groupId=" + groupId +
                ", rendererIndex=" + rendererIndex +
                '}';
    }
    // ============================
    // Package private methods
    // ----------------------------
    // N/A
    // ============================
    // Protected methods
    // ----------------------------
    // N/A
    // ============================
    // Private methods
    // ----------------------------
    // N/A
    // ==============================
    // Public static class / interface
    // ------------------------------
    // N/A
    // ===============================
    // Private static class / interface
    // -------------------------------
    // N/A
}
