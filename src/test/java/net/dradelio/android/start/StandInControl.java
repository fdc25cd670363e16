/*
 * Gives tests blocking access to the test server's control endpoint and to the app's asynchronous
 * callbacks. control makes a synchronous HTTP call and returns the body; state parses the state
 * endpoint, and userOf and favourites search its sessions and accounts arrays. loadChannels and
 * await block by idling the main looper until a callback sets a flag or a condition holds.
 */
package net.dradelio.android.start;

import static org.junit.Assert.fail;


import com.daldatro.android.api.ApiPresenter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The stand-in servers' test controls (stubs/standin/StandInServers.java) and waiting for the app's callbacks. */
public final class StandInControl {
    /**
     * One shared client; every call runs on the test thread and blocks until the body is read.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private StandInControl() {
    }

    /** Calls https://panel.example/standin/{control}, e.g. "reset" or "mac?mac=..&user=anna". */
    public static String control(String control) {
        try {
            return HTTP.newCall(new Request.Builder().url("https://panel.example/standin/" + control).build())
                    .execute().body().string();
        } catch (Exception e) {
            // Any failure, network or body, becomes an AssertionError naming the control, so the
            // test stops there.
            throw new AssertionError(control, e);
        }
    }

    public static JsonObject state() {
        // A fresh snapshot on every call; nothing is cached.
        return new JsonParser().parse(control("state")).getAsJsonObject();
    }

    /** The user of a live session token, or null. */
    public static String userOf(String sessionToken) {
        for (JsonElement s : state().getAsJsonArray("sessions")) {
            JsonObject o = s.getAsJsonObject();
            // A session that is no longer live gives null just like an unknown token.
            if (o.get("token").getAsString().equals(sessionToken) && o.get("live").getAsBoolean()) {
                return o.get("user").getAsString();
            }
        }
        return null;
    }

    /** The panel's favourites of a user. */
    public static JsonArray favourites(String user) {
        for (JsonElement a : state().getAsJsonArray("accounts")) {
            // The first account with the name wins; null if there is none.
            if (a.getAsJsonObject().get("name").getAsString().equals(user)) {
                return a.getAsJsonObject().getAsJsonArray("favourites");
            }
        }
        return null;
    }

    /** The playlist synced into the database through ApiPresenter.loadChannels; false on its onError. */
    public static boolean loadChannels(ApiPresenter api) {
        // A one-element array lets the anonymous callback set the result; null means neither
        // callback has run yet.
        final Boolean[] loaded = {null};
        api.loadChannels(new ApiPresenter.ChannelsCallback() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onError() {
                loaded[0] = false;
            }
        });
        await("playlist", () -> loaded[0] != null);
        // await returns only once a callback has set the value, and otherwise fails the test.
        return loaded[0];
    }

    /** Runs the main looper (Retrofit's callbacks, AsyncTask results) until the condition holds, 20 s at most. */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // idle runs only tasks due at the current looper time without moving the clock,
                // unlike AppHost.step, so delayed posts are not reached.
                ShadowLooper.shadowMainLooper().idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        // Reached only when the 20 s wall-clock limit runs out.
        fail("timed out waiting: " + what);
    }
}
