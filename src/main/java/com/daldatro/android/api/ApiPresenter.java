/*
 * Wraps the app's HTTP backend behind one object: it lazily builds a single Retrofit ApiService on
 * an OkHttp client with an Origin header, optional response caching and debug logging, then
 * forwards each request with the current session token. Login runs through this class as the
 * Retrofit callback: a stored login token is tried first, then the device MAC address, and a
 * success stores the token, notifies the token listener and starts a ten-minute presence timer
 * that logs in again. A 403 on any non-login request also triggers login(). Channel lists are
 * written into the ActiveAndroid tables, and stream URLs are built against the selected server
 * with the token appended.
 */
package com.daldatro.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldatro.android.api.callbacks.TokenListener;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.FavoriteStatus;
import com.daldatro.android.models.IdHolder;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Movie;
import com.daldatro.android.models.MovieCategory;
import com.daldatro.android.models.OrderPackage;
import com.daldatro.android.models.RegisterResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.models.UserResponse;
import com.daldatro.android.models.epg.EpgChannel;
import com.daldatro.android.models.epg.EpgProgramme;
import com.daldatro.android.models.stream.StreamInfo;
import com.daldatro.android.utils.AsyncCallbackTask;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.daldatro.android.utils.RetrofitErrorHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.NetworkInterface;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Http queries for the api service
 *
 */
public class ApiPresenter implements Callback<LoginResponse> {
    private static final String TAG = ApiPresenter.class.getSimpleName();
    private final Context context;
    /**
     * Persists the login token, the last login name and the channel update time across launches.
     */
    private Preferences settings;
    /**
     * Receives login errors and the onComplete signal after a successful login; every use checks
     * it for null, so it may stay unset.
     */
    private ResultCallback viewListener;
    private TokenListener tokenListener;
    /**
     * Built once by getApiService(); later changes to baseUrl, debug or the timeout do not reach
     * it.
     */
    private ApiService apiService;

    private Timer timer;
    private PresenceTask presenceTask;
    /**
     * Connect timeout; read and write timeouts are twice this, so 30 gives 60 seconds.
     */
    private int timeoutSeconds = 30;
    /**
     * Session token sent as the "token" parameter on most calls; null means not logged in (see
     * isLoggedIn).
     */
    private String token;
    /**
     * Host, with optional port, of the stream server; loaded lazily from the database by
     * getSelectedServer().
     */
    private String selectedServer;
    private String origin;
    private String baseUrl;
    /**
     * Cached result of getMacAddress2(), held once found and upper-cased.
     */
    private String macAddress;
    private boolean debug;
    private final Cache httpCache;
    private WifiManager wifiManager;

    /**
     * Stores its arguments only; no network or database work happens until a request method runs.
     */
    public ApiPresenter(Context context, String baseUrl, String origin, Preferences settings, WifiManager wifiManager, Cache httpCache, boolean debug) {
        this.wifiManager = wifiManager;
        // A java.util.Timer with a single background thread; presence logins run on it rather than
        // on the caller's thread.
        this.timer = new Timer("AppPresenceTimer");
        this.settings = settings;
        this.baseUrl = baseUrl;
        this.origin = origin;
        this.debug = debug;
        this.httpCache = httpCache;
        this.context = context;
    }

    /**
     * Turns a status into a view callback; does nothing when no view listener is set.
     */
    private void reportError(LoginResponse.Status status) {
        if (viewListener != null) {
            viewListener.onResult(status.getCode(), status.getError());
        }
    }

    /**
     * Notifies the token listener only when the token really changes, so a repeated login with the
     * same token stays silent.
     */
    private void setToken(String token) {
        if ((this.token == null) || !this.token.equals(token)) {
            if (debug) {
                Log.d(TAG, "Setting token: " + token);
            }
            this.token = token;
            if (tokenListener != null) {
                tokenListener.onTokenChanged(token);
            }
        }
    }

    /**
     * Formats the interface's hardware address as upper-case hex pairs joined by colons, e.g.
     * bytes 0A 1B 2C 3D 4E 5F give "0A:1B:2C:3D:4E:5F". Returns "" when the interface has no
     * address, and null on any exception, including the NullPointerException raised when no
     * interface of that name exists.
     */
    private String readMacAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            byte[] mac = intf.getHardwareAddress();

            if (mac == null) {
                return "";
            }

            StringBuilder buf = new StringBuilder();
            for (byte aMac : mac) {
                buf.append(String.format("%02X:", aMac));
            }
            // Drops the trailing colon left by the "%02X:" format.
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            return buf.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Used by the offline cache interceptor to decide whether stale cached responses may be
     * served.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Builds the client on first call and reuses it afterwards. Application interceptors run in
     * the order added: Origin header and 403 handling, then the offline-cache rewrite, then the
     * body logger when debug is on.
     */
    private ApiService getApiService() {
        if (this.apiService == null) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);

            final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds * 2, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds * 2, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(new OriginInterceptor());
            // Caching is set up only when a Cache was supplied; without it every GET goes to the
            // network.
            if (httpCache != null) {
                builder.cache(httpCache);
                builder.addNetworkInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        okhttp3.Response response = chain.proceed(request);

                        if (request.method().equals("GET")) {
                            CacheControl cc = new CacheControl.Builder()
                                    .maxAge(1, TimeUnit.MINUTES)
                                    .build();

                            response = response.newBuilder()
                                    .removeHeader("Pragma")
                                    .header("Cache-Control", cc.toString())
                                    .build();
                        }

                        return response;
                    }
                });
                // When offline, GET requests ask the cache for a response up to 24 days stale
                // instead of failing at once.
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        if (request.method().equals("GET") && !isNetworkConnected()) {
                            CacheControl cc = new CacheControl.Builder()
                                    .maxStale(24, TimeUnit.DAYS)
                                    .build();

                            request = request.newBuilder()
                                    .cacheControl(cc)
                                    .build();
                        }

                        return chain.proceed(request);
                    }
                });
            }
            if (debug) {
                builder.addInterceptor(logger);
            }
            OkHttpClient client = builder.build();

            // Lenient parsing accepts slightly malformed JSON; final, transient and static fields
            // are skipped both ways.
            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    private String getToken() {
        return token;
    }

    /**
     * Schedules the presence task once; later successful logins find presenceTask set and only
     * notify the view. The first run is ten minutes after scheduling, then every ten minutes.
     */
    private void startPresenceTimer() {
        if (presenceTask == null) {
            presenceTask = new PresenceTask(this);
            timer.scheduleAtFixedRate(presenceTask, 600000, 600000); // 10 mins
        }
        if (viewListener != null) {
            viewListener.onComplete();
        }
    }

    private Uri.Builder newUriBuilder() {
        return new Uri.Builder()
                .scheme("http")
                .encodedAuthority(getSelectedServer());
    }

    /**
     * Asynchronous; the outcome arrives in onResponse or onFailure below. Also called by the
     * presence timer and by OriginInterceptor on a 403.
     */
    public void login() {
        Log.d(TAG, "Attempting to login...");
        // if we have already logged in with token in the past
        String loginToken = settings.getLoginToken();
        if (loginToken != null) {
            Log.i(TAG, "Logging in using login token address");
            getApiService().loginWithToken(loginToken).enqueue(this);
        } else {
            Log.i(TAG, "Login Token bit set. Trying to login using mac address");
            try {
                // getMacAddress2() throws a RuntimeException when no address can be found; that is
                // reported as status -999.
                getApiService().loginWithMac(getMacAddress2()).enqueue(this);
            } catch (Exception e) {
                reportError(new LoginResponse.Status(-999, "Couldn't get mac address"));
            }
        }
    }

    /**
     * Fire-and-forget: only a successful HTTP reply whose body code is not 1 is logged; the caller
     * gets no result.
     */
    public void addFavorite(int id) {
        getApiService()
                .fetchFavorite(id, getToken())
                .enqueue(new RetrofitErrorHandler<FavoriteStatus>() {
                    @Override
                    public void onResponse(Call<FavoriteStatus> call, Response<FavoriteStatus> response) {
                        if (response.isSuccessful() && (response.body().getCode() != 1)) {
                            Log.e(TAG, "addFavorite: " + response.body().getStatus());
                        }
                    }
                });
    }

    public void getEpg(int category, int channel, Callback<EpgProgramme> callback) {
        getApiService().fetchEpg(category, channel).enqueue(callback);
    }

    public void getVodList(int category, Callback<List<MovieCategory>> callback) {
        getApiService().fetchVodList(category, getToken()).enqueue(callback);
    }

    public void getEpgForChannel(long id, Callback<EpgChannel> callback) {
        getApiService().fetchEpgByChannel(id).enqueue(callback);
    }

    /**
     * The "networkSaved" marker lets restoreState ignore bundles this method never wrote.
     */
    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("networkSaved", true);
            outState.putString("token", getToken());
            outState.putString("selectedServer", getSelectedServer());
            outState.putString("origin", origin);
            outState.putString("baseUrl", baseUrl);
            outState.putBoolean("debug", debug);
        }
    }

    /**
     * Downloads the category list, then replaces the stored channel data with it.
     */
    public void loadChannels(final ChannelsCallback callback) {
        getChannelList(new RetrofitErrorHandler<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                List<Category> result = response.body();
                if (result != null) {
                    // The database work runs in onBackground, given the categories as varargs.
                    new AsyncCallbackTask<Category>(new AsyncCallbackTask.TaskCallback<Category>() {
                        @Override
                        public void onBackground(Category... params) {
                            // Both tables are cleared and refilled in one transaction; if any step
                            // throws, setTransactionSuccessful is skipped and endTransaction
                            // discards the partial write, keeping the old rows.
                            ActiveAndroid.beginTransaction();
                            try {
                                // Channels are deleted before categories since each stored channel
                                // points to a category.
                                new Delete().from(Channel.class).where("1=1").execute();
                                new Delete().from(Category.class).where("1=1").execute();

                                int currentId = 0;
                                for (Category category : params) {
                                    // Keeps the server's order: the first category gets orderId 0,
                                    // the next 1, and so on.
                                    category.setOrderId(currentId++);
                                    category.save();
                                    List<Channel> channels = category.getChannels();

                                    for (Channel channel : channels) {
                                        // Channels are saved after their category so they can
                                        // reference its saved row.
                                        channel.setCategory(category);
                                        channel.save();
                                    }
                                }
                                ActiveAndroid.setTransactionSuccessful();
                            } finally {
                                ActiveAndroid.endTransaction();
                            }
                        }

                        @Override
                        public void onEvent() {
                            Log.i(TAG, "Channels updated...");
                            // Stores the current time in milliseconds, which does not depend on
                            // the time zone used to get it.
                            long currentTimeMillis = java.util.Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
                            settings.setLastUpdatedAt(currentTimeMillis);
                            callback.onLoaded();
                        }
                    }).execute(result.toArray(new Category[0]));
                } else {
                    Log.e(TAG, "Failed to load categories");
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                callback.onError();
            }
        });
    }

    /**
     * Drops the session token after the stream server refused it, so the next login's token
     * reaches the token listener even when it equals the old one.
     */
    public void resetSession(Context context) {
        token = null;
    }

    public void setViewListener(ResultCallback viewListener) {
        this.viewListener = viewListener;
    }

    public void setTokenListener(TokenListener listener) {
        this.tokenListener = listener;
    }

    /**
     * Handles the reply to every login variant. Body code 1 means success, 0 means the stored
     * login token was rejected, and any other code is passed to the view.
     */
    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        // if the http response is successful
        if (response.isSuccessful()) {
            LoginResponse body = response.body();
            // if login is successfully made
            if (body.getStatus().getCode() == 1) {
                setToken(body.getToken());
                settings.saveLoginToken(body);
                startPresenceTimer();
                // if login token is invalid, re-login
            } else if (body.getStatus().getCode() == 0) {
                // Clears the saved login token before retrying by MAC, so the next login() does
                // not reuse the rejected one.
                settings.saveLoginToken(new LoginResponse(0, null));
                try {
                    // Re-enqueues with this same callback, so the MAC login's result comes back
                    // through this method.
                    getApiService().loginWithMac(getMacAddress2()).enqueue(this);
                } catch (Exception e) {
                    reportError(new LoginResponse.Status(-999, "Couldn't get mac address"));
                }
                // authentication failed for other reasons
            } else {
                reportError(body.getStatus());
            }
            // unsuccessful http response code
        } else {
            // The HTTP status code, e.g. 500, becomes the error code.
            reportError(new LoginResponse.Status(response.code(), "Bad response code"));
        }
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        // Transport failures such as timeouts or DNS errors are reported with code -1000.
        reportError(new LoginResponse.Status(-1000, "Network problems: " + t.getMessage()));
        Log.e(TAG, "onFailure: " + t.toString());
    }

    public void getMemberInfo(Callback<UserResponse> callback) {
        getApiService().fetchMemberInfo(getToken()).enqueue(callback);
    }

    public void requestPurchase(Callback<String> callback, String signature) {
        Log.d(TAG, "requestPurchase");
        // In debug builds the purchase is posted to "debug.php" on the payment host; otherwise the
        // path is empty.
        String path = debug ? "debug.php" : "";
        getApiService().purchase(signature, getToken(), path).enqueue(callback);
    }

    /**
     * Stores the code as the login name, then tries a MAC-bound code login and falls back to the
     * code alone when no MAC can be read.
     */
    public void loginWithCode(String code) {
        settings.setLogin(code);
        Log.d(TAG, "Logging in using code");
        try {
            String macAddress = getMacAddress2();
            getApiService().loginWithMacCode(macAddress, code).enqueue(this);
        } catch (Exception e) {
            getApiService().loginWithCode(code).enqueue(this);
        }
    }

    /**
     * Same fallback as loginWithCode: with a MAC the credentials are bound to the device, without
     * one they are sent alone.
     */
    public void loginWithCredentials(String username, String password) {
        settings.setLogin(username);
        Log.d(TAG, "Logging in using username(" + username + ") and password");
        try {
            String macAddress = getMacAddress2();
            getApiService().loginWithMacCredentials(macAddress, username, password).enqueue(this);
        } catch (Exception e) {
            getApiService().loginWithMacName(username, password).enqueue(this);
        }
    }

    public void getSubtitles(String imdbId, String token, Callback<Map<String, String>> callback) {
        getApiService().fetchSubtitles(imdbId, token).enqueue(callback);
    }

    public void updateMemberName(String name, Callback<UserResponse> callback) {
        getApiService().updateMember(name, getToken()).enqueue(callback);
    }

    public void checkUpdate(String name, int versionCode, Callback<String> callback) {
        getApiService().checkUpdate(name, versionCode).enqueue(callback);
    }

    /**
     * Registration still proceeds without a MAC; Retrofit leaves a null field out of the form.
     */
    public void register(String email, String password, String name, String cc, String phone, Callback<RegisterResponse> callback) {
        String macAddress = null;
        try {
            macAddress = getMacAddress2();
        } catch (Exception ignored) {
        }
        getApiService().registerAccount(macAddress, email, password, name, cc, phone).enqueue(callback);
    }
    /**
     * Cached after the first non-null lookup; returns null when no server is selected in the
     * database.
     */
    public String getSelectedServer() {
        if (selectedServer == null) {
            Server server = DbQueries.findSelectedServer();
            if (server != null) {
                selectedServer = server.getIp();
            }
        }
        return selectedServer;
    }

    public String resolveStreamUrl(String url) {
        if (url.startsWith("http")) {
            return Uri.parse(url).buildUpon().appendQueryParameter("token", getToken()).toString();
        }

        String[] params;
        if (url.contains("{TOKEN}")) {
            params = url.substring(0, url.indexOf('?')).split("/");
            return buildStreamUrl(params[0], params[1]);
        } else {
            return buildStreamUrl(url, "index.m3u8");
        }
    }

    /**
     * The result depends on the selected server and current token; a null server gives a URL with
     * no host.
     */
    public String buildStreamUrl(String id, String playList) {
        return newUriBuilder().appendPath(id).appendPath(playList).appendQueryParameter("token", getToken()).build().toString();
    }

    public void removeFavorite(int id) {
        getApiService().removeFavoriteById(id, getToken()).enqueue(new RetrofitErrorHandler<FavoriteStatus>() {
            @Override
            public void onResponse(Call<FavoriteStatus> call, Response<FavoriteStatus> response) {
                if (response.isSuccessful() && (response.body().getCode() != 1)) {
                    Log.e(TAG, "removeFavorite: " + response.body().getStatus());
                }
            }
        });
    }

    public void getMovie(int movieId, Callback<Movie> callback) {
        getApiService().fetchMovie(movieId, getToken()).enqueue(callback);
    }

    /**
     * Restoring baseUrl or debug only affects the client if getApiService() has not yet built it.
     */
    public void restoreState(Bundle inState) {
        if ((inState != null) && inState.getBoolean("networkSaved", false)) {
            token = inState.getString("token");
            selectedServer = inState.getString("selectedServer");
            origin = inState.getString("origin");
            baseUrl = inState.getString("baseUrl");
            debug = inState.getBoolean("debug", false);
        }
    }

    public void getServers(Callback<List<Server>> callback) {
        getApiService().fetchServers(getToken()).enqueue(callback);
    }

    /**
     * The id is passed as given; the server value sent with the command is fixed in the code.
     */
    public void startChannel(String extId, Callback<String> callback) {
        getApiService().sendCommand("start_chan", extId, "203.0.113.10:9906").enqueue(callback);
    }

    public void getRecordingStatus(String extChanId, String from, Callback<List<StreamInfo>> callback) {
        getSelectedServer();
        String url = newUriBuilder()
                .appendPath(extChanId)
                .appendPath("recording_status.json")
                .appendQueryParameter("from", from)
                .appendQueryParameter("to", "now")
                .appendQueryParameter("token", getToken())
                .build().toString();
        getApiService().fetchRecordings(url).enqueue(callback);
    }

    /**
     * Tries eth0 first, then on releases before Android M the Wi-Fi connection info, then wlan0
     * when the result is still missing, empty or equal to "02:00:00:00:00:00". Throws a
     * RuntimeException when every source fails; callers rely on this throw to switch to a login
     * without MAC.
     */
    public String getMacAddress2() {
        if (macAddress == null) {
            // readMacAddress returns "" rather than null when eth0 exists without an address, so
            // the Wi-Fi lookup below is skipped and only the wlan0 check runs.
            macAddress = readMacAddress("eth0");
        }

        if (macAddress == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = wifiManager.getConnectionInfo().getMacAddress();
            }
        }

        if ((macAddress == null) || macAddress.isEmpty() || macAddress.equalsIgnoreCase("02:00:00:00:00:00")) {
            macAddress = readMacAddress("wlan0");
        }

        if ((macAddress == null) || macAddress.isEmpty()) {
            Log.e(TAG, "Couldn't get device's mac adress");
            throw new RuntimeException("Couldn't get device's mac adress");
        } else {
            // Upper-cased so every source gives the same form as readMacAddress.
            macAddress = macAddress.toUpperCase();
            if (debug) {
                Log.d("LoginMac", "Mac adress: " + macAddress);
            }
            return macAddress;
        }
    }

    /**
     * Returns null for a null URL instead of failing; otherwise appends the current token as a
     * query parameter.
     */
    public String buildTokenUri(String stUrl) {
        return stUrl == null ? null : Uri.parse(stUrl).buildUpon().appendQueryParameter("token", getToken()).build().toString();
    }

    public void getChannelList(Callback<List<Category>> callback) {
        getApiService().fetchChannels(getToken()).enqueue(callback);
    }

    public void getImdbSubtitles(String id, Callback<Map<String, String>> callback) {
        getApiService().fetchSubtitlesByImdb(id).enqueue(callback);
    }

    /**
     * Returns true only if a cache exists and all its entries were removed.
     */
    public boolean clearCache() {
        boolean res = false;
        if (httpCache != null) {
            try {
                httpCache.evictAll();
                res = true;
            } catch (IOException e) {
                Log.e(TAG, "clearCache: failed to clear cache", e);
            }
        }
        return res;
    }

    public void setSelectedServer(String selectedServer) {
        this.selectedServer = selectedServer;
    }

    /**
     * Before login there is no session token, so only the Firebase token is sent; afterwards it is
     * tied to the session.
     */
    public void registerFirebaseToken(String fToken, Callback<String> callback) {
        if (getToken() == null) {
            getApiService().sendFirebaseToken(fToken).enqueue(callback);
        } else {
            getApiService().registerFirebaseTokenWithId(getToken(), fToken).enqueue(callback);
        }
    }

    public void getOrders(Callback<List<OrderPackage>> callback) {
        getApiService().fetchOrders(getToken()).enqueue(callback);
    }

    public void sendFirebaseToken(String refreshedToken, Callback<String> callback) {
        getApiService().registerFirebaseTokenWithId(getToken(), refreshedToken).enqueue(callback);
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    /**
     * The saved login name is cleared at once, but the token and saved login token are cleared
     * only when the server replies. On failure they stay set.
     */
    public void logout(final Callback<String> callback) {
        settings.setLogin(null);
        getApiService().logout(getToken()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                token = null;
                settings.saveLoginToken(new LoginResponse(0, null));
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * A start of "0" asks for every recording up to now.
     */
    public void getRecordings(String id, Callback<List<StreamInfo>> callback) {
        getRecordingStatus(id, "0", callback);
    }

    public void getClientId(Callback<IdHolder> callback) {
        getApiService().fetchClientId(getToken()).enqueue(callback);
    }

    public interface ChannelsCallback {
        void onLoaded();
        void onError();
    }

    /**
     * Adds the configured Origin header to every request. A 403 from any path not ending in
     * "/login.php" starts a new asynchronous login, while the 403 response is still passed to the
     * original caller. Excluding the login path keeps a refused login from triggering itself
     * again.
     */
    private class OriginInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request newRequest = chain.request()
                    .newBuilder()
                    .header("Origin", origin)
                    .build();
            okhttp3.Response response = chain.proceed(newRequest);
            if (response.code() == 403 && !newRequest.url().encodedPath().endsWith("/login.php")) {
                login();
            }
            return response;
        }
    }
}
