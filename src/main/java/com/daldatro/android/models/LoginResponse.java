/*
 * Gson-mapped login reply holding a nested status, an access token with its expiry time, and a
 * separate login token.
 */
package com.daldatro.android.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("status")
    private Status status;
    @SerializedName("token")
    private String token;

    @SerializedName("tokenExpires")
    private long tokenExpires;

    @SerializedName("login_token")
    private String loginToken;

    public LoginResponse() {}

    /**
     * Builds a response from stored values only, so status and token stay null.
     */
    public LoginResponse(long tokenExpires, String loginToken) {
        this.tokenExpires = tokenExpires;
        this.loginToken = loginToken;
    }

    public Status getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    public String getLoginToken() {
        return loginToken;
    }

    /**
     * Code and error pair that is read from under the status key.
     */
    public static class Status {
        @SerializedName("code")
        private int code;
        @SerializedName("error")
        private String error;

        /**
         * Gson uses this constructor, so a reply that lacks code or error keeps 0 and an empty
         * string instead of null.
         */
        public Status() {
            this(0, "");
        }

        public Status(int code, String error) {
            this.code = code;
            this.error = error;
        }

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }
    }
}
