/*
 * Gson model that pairs the User record from the "User" key with the Package list from "Packages".
 * Either one is null when its key is absent.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserResponse {
    @SerializedName("User")
    private User user;
    @SerializedName("Packages")
    private List<Package> packages;

    public List<Package> getPackages() {
        return packages;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "UserResponse{" +
                "packages=" + packages +
                ", user=" + user +
                '}';
    }
}
