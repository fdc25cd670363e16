/*
 * Gson model of an orderable package: a name, a description and the list of Duration entries read
 * from the "Duration" key.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderPackage {
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    /**
     * Null when the key is absent. toString prints the list through each element's own toString.
     */
    @SerializedName("Duration")
    private List<Duration> durations;

    public String getName() {
        return name;
    }

    public List<Duration> getDurations() {
        return durations;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "OrderPackage{" +
                "name='" + name + '\'' +
                ", durations=" + durations +
                '}';
    }
}
