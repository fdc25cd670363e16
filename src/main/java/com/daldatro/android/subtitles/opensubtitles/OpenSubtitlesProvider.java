package com.daldatro.android.subtitles.opensubtitles;

import a.a.a.e;
import a.a.a.f;
import a.a.a.g;
import a.a.a.i;

import android.content.Context;

import b.x;

import com.daldatro.android.api.ApiPresenter;

import d.b_2;
import d.d_2;
import d.l;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class OpenSubtitlesProvider extends ContextProvider {
    /**
     * IDs of login calls in flight. Every access synchronizes on the list itself.
     */
    private final ArrayList<Long> loginTaskIds = new ArrayList<Long>();
    private final f client;
    private final ApiPresenter apiClient;

    public OpenSubtitlesProvider(Context context, ApiPresenter apiClient, x config, f client) {
        super(context, config);
        this.client = client;
        this.apiClient = apiClient;
    }

    /**
     * Returns null if the URL cannot be built. The caught exception is only printed.
     */
    public static f createClient() {
        f client = null;
        try {
            client = new f(new URL("http://api.opensubtitles.org/xml-rpc"), "Popcorn Time v1");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return client;
    }

    private void removeLoginTask(long taskId) {
        synchronized (loginTaskIds) {
            // The long argument autoboxes, so this removes by value, not by index.
            loginTaskIds.remove(taskId);
        }
    }

    private void loginAsync(e callback) {
        long taskId = client.a(callback, "LogIn", "", "", "en", "Popcorn Time v1");

        synchronized (loginTaskIds) {
            loginTaskIds.add(taskId);
        }
    }

    public void fetchSubtitles(final String imdbId, final d_2<Map<String, String>> callback) {
        apiClient.getImdbSubtitles(imdbId, new d_2<Map<String, String>>() {
            @Override
            public void a(final b_2<Map<String, String>> call, l<Map<String, String>> response) {
                // Takes the login path only when the first request failed or returned an empty
                // map. Otherwise the response is passed straight through.
                if(!response.b() || response.c().isEmpty()) {
                    loginAsync(new e() {
                        @Override
                        public void a(long taskId, g error) {
                            callback.a(call, error);
                            removeLoginTask(taskId);
                        }

                        @Override
                        public void a(long taskId, i serverError) {
                            callback.a(call, serverError);
                            removeLoginTask(taskId);
                        }

                        @Override
                        public void a(long taskId, Object result) {
                            // An empty token is reported as an error instead of requesting
                            // subtitles.
                            String token = ((Map<String, String>) result).get("token");
                            if(!token.isEmpty()) apiClient.getSubtitles(imdbId, token, callback);
                            else callback.a(call, new g("Token not correct"));
                        }
                    });
                } else callback.a(call, response);
            }

            @Override
            public void a(b_2<Map<String, String>> call, Throwable t) {
                // Wraps the throwable in an Exception before handing it on.
                callback.a(call, new Exception(t));
            }
        });
    }
}
