/*
 * Gson model of the account record that UserResponse wraps, read from capitalized JSON keys.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("Name")
    private String name;
    @SerializedName("Mail")
    private String mail;
    @Expose
    @SerializedName("TrueName")
    private String trueName;
    @SerializedName("RegistTime")
    private String registTime;
    @SerializedName("BeginTime")
    private String beginTime;
    @SerializedName("EndTime")
    private String endTime;
    /**
     * A float, so fractional amounts keep only float precision. It has no getter and shows only in
     * toString.
     */
    @SerializedName("CurrentBalance")
    private float currentBalance;
    @SerializedName("Movies")
    private int movies;

    public String getName() {
        return name;
    }

    public String getMail() {
        return mail;
    }

    public String getTrueName() {
        return trueName;
    }

    public int getMovies() {
        return movies;
    }

    @Override
    public String toString() {
        return "User{" +
                "registTime='" + registTime + '\'' +
                ", name='" + name + '\'' +
                ", mail='" + mail + '\'' +
                ", currentBalance=" + currentBalance +
                ", trueName='" + trueName + '\'' +
                ", movies=" + movies +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
