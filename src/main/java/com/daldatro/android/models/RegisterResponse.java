/*
 * Gson model of a registration reply. Callers read the public code and error fields directly,
 * since there are no getters.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("error")
    public String error;

    @Override
    public String toString() {
        return "RegisterResponse{" +
                "code=" + code +
                ", error='" + error + '\'' +
                '}';
    }
}
