/*
 * Abstract base for subtitle providers that keeps an Android Context and an OkHttpClient, and also
 * hands the client up to ProviderBase. It holds the subtitle extensions srt, ssa and ass in a
 * shared static list.
 */
package com.daldatro.android.subtitles.opensubtitles;

import android.content.Context;

import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.List;

public abstract class ContextProvider extends ProviderBase {
    public static final String TAG = ContextProvider.class.getSimpleName();
    private static List<String> supportedExtensions = Arrays.asList("srt", "ssa", "ass");
    private final Context context;
    private final OkHttpClient httpClient;

    public ContextProvider(Context context, OkHttpClient httpClient) {
        super(httpClient);

        this.context = context;
        // The client is kept here too, because ProviderBase's copy is private.
        this.httpClient = httpClient;
    }

}
