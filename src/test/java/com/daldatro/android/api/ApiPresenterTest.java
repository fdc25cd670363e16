/*
 * Drives the ApiPresenter that QHDApplication builds against a panel whose state the tests set
 * with control(...) and read with userOf and favourites. Each test resets the panel, starts a
 * login or request that completes asynchronously, and blocks in await until a listener field
 * changes. The token listener stores the session token; results records refusal codes and counts
 * completed logins. Assertions then ask the panel who owns the token, or read what loadChannels
 * wrote to the ActiveAndroid database. The last test swaps in its own HttpServer to count login
 * requests.
 */
package com.daldatro.android.api;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.favourites;
import static net.dradelio.android.start.StandInControl.userOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.activeandroid.query.Select;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.start.StandInControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** ApiPresenter as QHDApplication builds it, against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class ApiPresenterTest {
    private ApiPresenter api;
    private Preferences prefs;
    /**
     * Latest session token from the token listener; userOf asks the panel which user it belongs
     * to.
     */
    private String token;
    /**
     * loggedIn compares against the value taken before the login, so an earlier completion cannot
     * end the wait.
     */
    private int completes;
    /**
     * Null until a refusal arrives; refused clears it before each attempt so an old code is not
     * read back.
     */
    private Integer refusal;
    /** Keeps the last refusal's code and counts the completed logins. */
    private final ResultCallback results = new ResultCallback() {
        @Override
        public void onResult(int resultCode, String message) {
            refusal = resultCode;
        }

        @Override
        public void onComplete() {
            completes++;
        }
    };

    @Before
    public void setUp() {
        // Runs first, so each test starts from the panel's initial state.
        control("reset");
        QHDApplication app = (QHDApplication) RuntimeEnvironment.getApplication();
        api = app.getApi();
        prefs = app.getSettings();
        // Listeners are attached to the application's own presenter, which the tests share.
        api.setTokenListener(t -> token = t);
        api.setViewListener(results);
    }

    /** Runs one login and returns the user the panel gave the session to. */
    private String loggedIn(Runnable login) {
        // Snapshot taken before the call. If completes is 2 here, await waits until it reaches 3.
        int before = completes;
        login.run();
        await("login", () -> completes > before);
        return userOf(token);
    }

    private int refused(Runnable login) {
        refusal = null;
        login.run();
        await("refusal", () -> refusal != null);
        return refusal;
    }

    private boolean loadChannels() {
        return StandInControl.loadChannels(api);
    }

    @Test
    public void logsInByMacStoredTokenCodeAndPassword() {
        // Binds this device's MAC to carla, so login() with no stored token succeeds by MAC.
        control("mac?mac=" + api.getMacAddress2() + "&user=carla");
        assertEquals("carla", loggedIn(api::login));
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        // A stored login token takes priority over the MAC binding: anna, not carla.
        assertEquals("anna", loggedIn(api::login));
        assertEquals("boris", loggedIn(() -> api.loginWithCode("730064")));
        assertEquals("carla", loggedIn(() -> api.loginWithCredentials("carla", "carla-pass")));
        assertTrue(api.isLoggedIn());
    }

    @Test
    public void refusedLoginsAndAnExpiredLoginTokenFallingBackToTheMac() {
        // The panel's codes as asserted: 3 for a wrong code, 4 for a wrong password, and 2 for
        // login() with neither a MAC binding nor a stored token.
        assertEquals(3, refused(() -> api.loginWithCode("000000")));
        assertEquals(4, refused(() -> api.loginWithCredentials("anna", "wrong")));
        assertEquals(2, refused(api::login));
        assertFalse(api.isLoggedIn());

        control("mac?mac=" + api.getMacAddress2() + "&user=boris");
        // The stored token is expired, so login() falls back to the MAC and gets boris.
        control("expire?token=lt-anna-0001");
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        assertEquals("boris", loggedIn(api::login));
    }

    @Test
    public void loadChannelsStoresThePlaylistAndAnswersAFailure() {
        // Before any login, loading fails and returns false instead of throwing.
        assertFalse(loadChannels());

        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        loggedIn(api::login);
        assertTrue(loadChannels());
        // Read in order_id order, so the first category is the first one in the playlist.
        List<Category> categories = new Select().from(Category.class).orderBy("order_id").execute();
        assertEquals("News", categories.get(0).getName());
        assertEquals(4, categories.size());
        assertEquals(7, new Select().from(Channel.class).execute().size());
        assertEquals("Sports", DbQueries.findChannelByRemoteId(201).getCategory().getName());
        // The favourite flags come from the panel's list for anna.
        assertEquals(2, DbQueries.getFavoriteChannels().size());
        assertTrue(prefs.getLastUpdatedAt() > 0);
    }

    @Test
    public void aForbiddenReplyLogsInAgain() {
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        loggedIn(api::login);
        String first = token;
        // Expiring the live token makes the next request fail with 403.
        control("expire?token=" + first);
        final int[] code = {0};
        api.getServers(new Callback<List<Server>>() {
            @Override
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                code[0] = response.code();
            }

            @Override
            public void onFailure(Call<List<Server>> call, Throwable t) {
            }
        });
        // Waits until both the 403 has reached the caller and a new token has arrived. The
        // original call still sees 403, and the presenter logs in again, still as anna.
        await("new session", () -> code[0] == 403 && !first.equals(token));
        assertEquals("anna", userOf(token));
    }

    @Test
    public void favouritesAreKeptPerUser() {
        loggedIn(() -> api.loginWithCredentials("anna", "anna-pass"));
        api.addFavorite(102);
        api.removeFavorite(101);
        // Favourite changes reach the panel asynchronously, so the test polls until anna's list
        // matches.
        await("anna's favourites", () -> favourites("anna").toString().equals("[201,102]"));

        loggedIn(() -> api.loginWithCredentials("boris", "boris-pass"));
        api.addFavorite(301);
        await("boris's favourites", () -> favourites("boris").toString().equals("[301]"));
        // Loading as boris replaces the stored favourite flags with boris's list; anna's list on
        // the panel stays as it was.
        assertTrue(loadChannels());
        assertEquals(301, DbQueries.getFavoriteChannels().get(0).getRemoteId());
        assertEquals(1, DbQueries.getFavoriteChannels().size());
        assertEquals("[201,102]", favourites("anna").toString());
    }

    @Test
    public void aChannelFromThePlaylistMatchesTheSameChannelStored() {
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        loggedIn(api::login);
        assertTrue(loadChannels());
        // HashSet lookup relies on Channel's equals and hashCode, so a freshly parsed channel must
        // equal its stored row.
        Set<Channel> stored = new HashSet<>(new Select().from(Channel.class).<Channel>execute());
        List<List<Category>> playlist = new ArrayList<>();
        api.getChannelList(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                playlist.add(response.body());
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
            }
        });
        await("playlist", () -> !playlist.isEmpty());
        for (Category category : playlist.get(0)) {
            for (Channel channel : category.getChannels()) {
                assertTrue(channel.getName(), stored.contains(channel));
            }
        }
    }

    @Test
    public void aPanelRefusingTheLoginItselfIsAskedOnce() throws Exception {
        AtomicInteger logins = new AtomicInteger();
        // Port 0 lets the system choose a free port, which the presenter's URL is built from
        // below.
        HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/login.php")) logins.incrementAndGet();
            // Every path answers 403; a length of -1 means the response has no body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        panel.start();
        try {
            api = new ApiPresenter(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + panel.getAddress().getPort(),
                    "ExampleTV 2.5.9", prefs, null, null, false);
            prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
            api.setViewListener(results);
            assertEquals(403, refused(api::login));
            // Gives any repeated login time to arrive before checking that login.php was hit
            // exactly once.
            Thread.sleep(1000);
            assertEquals(1, logins.get());
        } finally {
            panel.stop(0);
        }
    }
}
