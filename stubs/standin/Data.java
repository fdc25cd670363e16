// Stand-in for the provider's databases behind its servers: the data files of stubs/standin/data
// (accounts, channels, servers, EPG, films, orders, app version, streams, subtitles, images) and
// the live state the stand-in servers keep (sessions, login tokens, favourites, MAC bindings,
// firebase tokens, paid marks). Times in the data are days or minutes relative to the load.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Data {
    static final long DAY = 24 * 3600 * 1000L;

    static final class Account {
        int id;
        String name, pwd, mail, trueName, code, agent, phone, cc;
        List<String> macs = new ArrayList<>();
        List<String> loginTokens = new ArrayList<>();
        double registeredDays;
        float balance;
        int movies;
        Set<Integer> favourites = new LinkedHashSet<>();
        List<Pkg> packages = new ArrayList<>();
    }

    static final class Pkg {
        String name, description;
        double addedDays, beginDays, endDays;
        boolean lifetime;
    }

    static final class Category {
        int id, auditing;
        String name, image;
        List<Channel> channels;
    }

    static final class Channel {
        int id, recordHours, variants;
        String name, image, stream, country, epg;
    }

    static final class Server {
        int id;
        String ip, name;
    }

    static final class Programme {
        String title, desc, icon;
        int minutes;
    }

    static final class Vod {
        List<Folder> folders;
        List<Movie> movies;
    }

    static final class Folder {
        int id, parent, auditing;
        String name, image;
    }

    static final class Movie {
        int id, folder;
        String title, year, runtime, genre, writer, actors, plot, country, awards, rating, imdb, image, stream,
                trailer, p2pid;
        boolean free;
    }

    static final class Order {
        String name, description;
        List<Duration> durations;
    }

    static final class Duration {
        int id, days;
        double price, tax, discount;
        String currency;
    }

    static final class App {
        String packageName, versionName;
        int versionCode, sessionMinutes, loginTokenDays;
    }

    static final class Streams {
        int segmentSeconds, trailerSeconds;
        List<Variant> variants;
        List<Gap> gaps;
    }

    static final class Variant {
        String name;
        int width, height, bandwidth;
    }

    static final class Gap {
        int agoMinutes, minutes;
    }

    static final class Subtitles {
        List<String> userAgents;
        Map<String, String> users;
        Map<String, Map<String, Map<String, String>>> movies;
    }

    /** A session token or a login token: whose it is and until when (ms). */
    static final class Grant {
        final Account account;
        long expires;
        final String loginToken;

        Grant(Account account, long expires, String loginToken) {
            this.account = account;
            this.expires = expires;
            this.loginToken = loginToken;
        }
    }

    final File dir;
    final long loadedAt = System.currentTimeMillis();
    final List<Account> accounts;
    final List<Category> categories;
    final List<Server> servers;
    final Map<String, List<Programme>> epg;
    final Vod vod;
    final List<Order> orders;
    final App app;
    final Streams streams;
    final Subtitles subtitles;
    final Map<String, String> images;

    final Map<String, Grant> sessions = new LinkedHashMap<>();
    final Map<String, Grant> loginTokens = new LinkedHashMap<>();
    final Map<String, String> firebaseTokens = new LinkedHashMap<>();
    final Set<String> openSubtitlesTokens = new LinkedHashSet<>();
    final Set<String> paidPurchases = new LinkedHashSet<>();
    final Set<String> paidUsers = new LinkedHashSet<>();
    final List<Map<String, Object>> purchases = new ArrayList<>();
    int latestVersion;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    Data(File dir) throws IOException {
        this.dir = dir;
        accounts = read("accounts.json", new TypeToken<List<Account>>() {}.getType());
        categories = read("channels.json", new TypeToken<List<Category>>() {}.getType());
        servers = read("servers.json", new TypeToken<List<Server>>() {}.getType());
        epg = read("epg.json", new TypeToken<Map<String, List<Programme>>>() {}.getType());
        vod = read("vod.json", Vod.class);
        orders = read("orders.json", new TypeToken<List<Order>>() {}.getType());
        app = read("app.json", App.class);
        streams = read("streams.json", Streams.class);
        subtitles = read("subtitles.json", Subtitles.class);
        images = read("images.json", new TypeToken<Map<String, String>>() {}.getType());
        latestVersion = app.versionCode;
        for (Account a : accounts) {
            for (String t : a.loginTokens) {
                loginTokens.put(t, new Grant(a, loadedAt + app.loginTokenDays * DAY, t));
            }
        }
    }

    private <T> T read(String name, Type type) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type);
        }
    }

    static String newToken(String prefix) {
        return prefix + new java.math.BigInteger(128, RANDOM).toString(16);
    }

    /** A live session's account, or null when the token is unknown or expired. */
    Account session(String token) {
        Grant g = token == null ? null : sessions.get(token);
        return g != null && g.expires > System.currentTimeMillis() ? g.account : null;
    }

    Account accountByName(String name) {
        for (Account a : accounts) {
            if (a.name.equalsIgnoreCase(name) || (a.mail != null && a.mail.equalsIgnoreCase(name))) return a;
        }
        return null;
    }

    Account accountByMac(String mac) {
        for (Account a : accounts) {
            if (a.macs.contains(mac)) return a;
        }
        return null;
    }

    /** Binds a device to one account (or to none when account is null). */
    void bindMac(String mac, Account account) {
        if (mac == null || mac.isEmpty()) return;
        for (Account a : accounts) a.macs.remove(mac);
        if (account != null) account.macs.add(mac);
    }

    Channel channel(int id) {
        for (Category c : categories) {
            for (Channel ch : c.channels) if (ch.id == id) return ch;
        }
        return null;
    }

    Movie movie(int id) {
        for (Movie m : vod.movies) if (m.id == id) return m;
        return null;
    }

    boolean canWatch(Account a, Movie m) {
        return m.free || a.movies > 0;
    }

    /** A day offset of the data as "yyyy-MM-dd HH:mm:ss" (UTC). */
    String dateTime(double days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(loadedAt + (long) (days * DAY)));
    }

    long at(double days) {
        return loadedAt + (long) (days * DAY);
    }

    static String image(String name) {
        return name == null ? null : "https://panel.example/img/" + name + ".png";
    }
}
