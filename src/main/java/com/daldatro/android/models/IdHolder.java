/*
 * Holds the string that Gson reads from a response's "ID" key.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

public class IdHolder {
    @SerializedName("ID")
    private String id;

    public String getId() {
        return id;
    }
}
