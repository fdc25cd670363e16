/*
 * Gson model of one package a user holds. Its added, begin and end times are kept as unparsed
 * strings, and its state is a bare integer.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

public class Package {
    @SerializedName("AddedTime")
    private String addedTime;
    @SerializedName("BeginTime")
    private String beginTime;
    @SerializedName("EndTime")
    private String endTime;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    /**
     * No meaning is given to this value here, and toString prints every field except this one.
     */
    @SerializedName("State")
    private int state;

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "Package{" +
                "addedTime='" + addedTime + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
