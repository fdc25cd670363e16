/*
 * Gson model of a movie category: its id, name, picture, type and an Auditing flag that arrives as
 * an integer.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

public class MovieCategory {
    @SerializedName("ID")
    private int id;
    @SerializedName("Name")
    private String name;
    @SerializedName("ColumnPic")
    private String thumbnail;
    @SerializedName("type")
    private String type;
    /**
     * The initializer keeps 0 when the key is absent. getAuditing treats only 1 as true, so 0, 2
     * or -1 all read as false.
     */
    @SerializedName("Auditing")
    private int auditing = 0;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public boolean getAuditing() {
        return auditing == 1;
    }

    @Override
    public String toString() {
        return "MovieCategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
