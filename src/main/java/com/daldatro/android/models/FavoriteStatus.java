/*
 * Gson-mapped reply with a numeric code and a status string, exposed read-only through getters and
 * printed by toString.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

public class FavoriteStatus {
    @SerializedName("code")
    private int code;
    @SerializedName("status")
    private String status;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "FavoriteStatus{" +
                "code=" + code +
                ", status='" + status + '\'' +
                '}';
    }
}
