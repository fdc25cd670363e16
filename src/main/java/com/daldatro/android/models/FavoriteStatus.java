package com.daldatro.android.models;

import com.google.a.a.c_2;

/**
 * Holds a numeric code and status text mapped from the JSON keys "code" and "status".
 */
public class FavoriteStatus {
    @c_2(a = "code")
    private int code;
    @c_2(a = "status")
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
