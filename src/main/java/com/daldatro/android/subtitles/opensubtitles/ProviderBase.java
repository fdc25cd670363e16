package com.daldatro.android.subtitles.opensubtitles;

import b.x;

/**
 * Keeps the config object handed up from subclass constructors.
 */
public abstract class ProviderBase {
    private final x config;

    public ProviderBase(x config) {
        this.config = config;
    }
}
