package com.daldatro.android.subtitles.opensubtitles;

import okhttp3.OkHttpClient;

/**
 * Keeps the config object handed up from subclass constructors.
 */
public abstract class ProviderBase {
    private final OkHttpClient config;

    public ProviderBase(OkHttpClient config) {
        this.config = config;
    }
}
