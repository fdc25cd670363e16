/*
 * Fetches subtitles for an IMDb id in two stages. It first asks through ApiPresenter. If that
 * reply fails or is empty, it logs in to the OpenSubtitles XML-RPC service for a token and asks
 * ApiPresenter again with that token. Results and failures both reach the caller's Retrofit
 * callback. Login calls run asynchronously, and their task ids go into a list that the callbacks
 * share under a lock.
 */
package com.daldatro.android.subtitles.opensubtitles;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.daldatro.android.api.ApiPresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class OpenSubtitlesProvider extends ContextProvider {
    /**
     * Guarded by synchronizing on the list itself, since entries are added by loginAsync and
     * removed from inside asynchronous XML-RPC callbacks.
     */
    private final ArrayList<Long> loginTaskIds = new ArrayList<Long>();
    private final XMLRPCClient client;
    private final ApiPresenter apiClient;

    public OpenSubtitlesProvider(Context context, ApiPresenter apiClient, OkHttpClient httpClient, XMLRPCClient client) {
        super(context, httpClient);
        this.client = client;
        this.apiClient = apiClient;
    }

    /**
     * Returns null if the endpoint URL cannot be parsed, after printing the stack trace.
     */
    public static XMLRPCClient createClient() {
        XMLRPCClient client = null;
        try {
            client = new XMLRPCClient(new URL("http://api.opensubtitles.org/xml-rpc"), "Popcorn Time v1");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return client;
    }

    private void removeLoginTask(long taskId) {
        synchronized (loginTaskIds) {
            // The long argument boxes to Long, so this calls remove(Object) and deletes the entry
            // by value, not by position.
            loginTaskIds.remove(taskId);
        }
    }

    private void loginAsync(XMLRPCCallback callback) {
        // Starts the LogIn call without waiting, and the returned task id is recorded so the error
        // callbacks can remove it.
        long taskId = client.callAsync(callback, "LogIn", "", "", "en", "Popcorn Time v1");

        synchronized (loginTaskIds) {
            loginTaskIds.add(taskId);
        }
    }

    public void fetchSubtitles(final String imdbId, final Callback<Map<String, String>> callback) {
        apiClient.getImdbSubtitles(imdbId, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(final Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // An unsuccessful or empty first reply triggers the token-based fallback, while a
                // non-empty successful one goes straight to the caller.
                if(!response.isSuccessful() || response.body().isEmpty()) {
                    loginAsync(new XMLRPCCallback() {
                        @Override
                        public void onError(long taskId, XMLRPCException error) {
                            callback.onFailure(call, error);
                            removeLoginTask(taskId);
                        }

                        @Override
                        public void onServerError(long taskId, XMLRPCServerException serverError) {
                            callback.onFailure(call, serverError);
                            removeLoginTask(taskId);
                        }

                        @Override
                        public void onResponse(long taskId, Object result) {
                            // The login reply is read as a map. A non-empty token leads to a
                            // second request that reports directly to the caller's callback, and
                            // an empty one leads to a failure.
                            String token = ((Map<String, String>) result).get("token");
                            if(!token.isEmpty()) apiClient.getSubtitles(imdbId, token, callback);
                            else callback.onFailure(call, new XMLRPCException("Token not correct"));
                        }
                    });
                } else callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                // Transport failures are wrapped in a new Exception that keeps the original as its
                // cause.
                callback.onFailure(call, new Exception(t));
            }
        });
    }
}
