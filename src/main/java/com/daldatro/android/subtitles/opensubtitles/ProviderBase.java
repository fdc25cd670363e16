package com.daldatro.android.subtitles.opensubtitles;

import okhttp3.OkHttpClient;

/**
 * Keeps the OkHttpClient handed up from subclass constructors.
 */
public abstract class ProviderBase {
    private final OkHttpClient httpClient;

    public ProviderBase(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
