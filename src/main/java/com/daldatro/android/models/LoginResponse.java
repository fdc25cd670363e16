package com.daldatro.android.models;

import com.google.a.a.c_2;

public class LoginResponse {
    @c_2(a = "status")
    private Status status;
    @c_2(a = "token")
    private String token;

    @c_2(a = "tokenExpires")
    private long tokenExpires;

    @c_2(a = "login_token")
    private String loginToken;

    public LoginResponse() {}

    /**
     * Builds a response with no status or token. status stays null.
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

    public static class Status {
        @c_2(a = "code")
        private int code;
        @c_2(a = "error")
        private String error;

        /**
         * The default status is code 0 with an empty error string.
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
