// Stand-in for the provider's panel server (https://panel.example and
// https://panel.provider-backend.example): every endpoint of the app's ApiService under /app/, the
// update download, the agent logo and the images under /img/. A missing, wrong or expired token
// gets HTTP 403, as the app expects (it logs in again on any 403).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Data.Account;
import standin.Data.Grant;
import standin.StandInServers.Reply;
import standin.StandInServers.Req;

import static standin.StandInServers.json;
import static standin.StandInServers.map;
import static standin.StandInServers.text;

final class Panel {
    private final StandInServers servers;

    Panel(StandInServers servers) {
        this.servers = servers;
    }

    Reply handle(Req r) throws IOException {
        Data d = servers.data;
        String p = r.path;
        if (p.startsWith("/img/") && p.endsWith(".png")) return image(d, p.substring(5, p.length() - 4));
        if (p.equals("/app/update.php")) return update(d, r);
        if (p.startsWith("/app/apk/")) return apk(d, p.substring(9));
        if (p.equals("/app/v2/login.php")) return login(d, r);
        if (p.equals("/app/v2/register.php")) return register(d, r);
        if (p.equals("/app/v2/epg.php")) return epg(d, r);
        if (p.equals("/app/v2/logout.php")) {
            Grant g = d.sessions.remove(r.get("token"));
            if (g == null) return text(200, "0");
            if (g.loginToken != null) d.loginTokens.remove(g.loginToken);
            return text(200, "1");
        }
        if (p.equals("/app/v2/firebaseToken.php")) {
            Account a = d.session(r.get("token"));
            if (r.has("token") && a == null) return forbidden();
            d.firebaseTokens.put(r.need("ftoken"), a == null ? "" : a.name);
            return text(200, "1");
        }
        Account a = d.session(r.get("token"));
        if (a == null) return forbidden();
        switch (p) {
            case "/app/agent.php":
                return r.has("logo") && a.agent != null ? image(d, a.agent) : text(404, "Not found");
            case "/app/v2/playlist.php":
                return playlist(d, a);
            case "/app/v2/getServers.php": {
                List<Object> out = new ArrayList<>();
                for (Data.Server s : d.servers) out.add(map("ID", s.id, "IP", s.ip, "name", s.name));
                return json(out);
            }
            case "/app/v2/fav.php":
            case "/app/v2/unfav.php": {
                int id = r.number("id");
                if (d.channel(id) == null) return json(map("code", 0, "status", "No such channel"));
                if (p.endsWith("/fav.php")) {
                    a.favourites.add(id);
                    return json(map("code", 1, "status", "Added to favourites"));
                }
                a.favourites.remove(id);
                return json(map("code", 1, "status", "Removed from favourites"));
            }
            case "/app/v2/getVOD.php":
                return r.has("movid") ? movie(d, a, r.number("movid")) : vodFolder(d, a, r.number("catid"));
            case "/app/v2/member.php":
                if (r.post()) a.trueName = r.need("TrueName");
                return json(member(d, a));
            case "/app/v2/orderList.php":
                return json(orders(d));
            case "/app/v2/clientID.php":
                return json(map("ID", String.valueOf(a.id)));
            default:
                return text(404, "Not found");
        }
    }

    private static Reply forbidden() {
        return text(403, "Forbidden");
    }

    // ---- login and accounts ----

    /**
     * login_token, or code (with or without mac), or name and pwd (with or without mac), or mac
     * alone. Status 1: logged in; 0: the login token is unknown or expired; 2: unknown device;
     * 3: wrong code; 4: wrong name or password; 5: nothing to log in with. A code or password
     * login that carries a MAC binds that device to the account.
     */
    private Reply login(Data d, Req r) {
        String loginToken = r.get("login_token"), mac = r.get("mac");
        if (mac != null) mac = mac.toUpperCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        Account a;
        if (loginToken != null) {
            Grant g = d.loginTokens.get(loginToken);
            if (g == null || g.expires <= now) return loginFailed(0, "Login token is not valid");
            a = g.account;
        } else if (r.has("code")) {
            a = null;
            for (Account x : d.accounts) if (r.get("code").equals(x.code)) a = x;
            if (a == null) return loginFailed(3, "Wrong code");
            d.bindMac(mac, a);
        } else if (r.has("name")) {
            a = d.accountByName(r.get("name"));
            if (a == null || !a.pwd.equals(r.get("pwd"))) return loginFailed(4, "Wrong user name or password");
            d.bindMac(mac, a);
        } else if (mac != null && !mac.isEmpty()) {
            a = d.accountByMac(mac);
            if (a == null) return loginFailed(2, "Device is not registered");
        } else {
            return loginFailed(5, "No login given");
        }
        if (loginToken == null) loginToken = Data.newToken("lt-");
        d.loginTokens.put(loginToken, new Grant(a, now + d.app.loginTokenDays * Data.DAY, loginToken));
        String token = Data.newToken("s-");
        long expires = now + d.app.sessionMinutes * 60000L;
        d.sessions.put(token, new Grant(a, expires, loginToken));
        return json(map("status", map("code", 1, "error", ""), "token", token, "tokenExpires", expires / 1000,
                "login_token", loginToken));
    }

    private static Reply loginFailed(int code, String error) {
        return json(map("status", map("code", code, "error", error)));
    }

    /** Code 1: registered (and the MAC bound); -1: the mail is taken; 0: mail or password missing. */
    private Reply register(Data d, Req r) {
        String mail = r.get("Mail"), password = r.get("Password");
        if (mail == null || mail.isEmpty() || password == null || password.isEmpty()) {
            return json(map("code", 0, "error", "Mail and password are required"));
        }
        if (d.accountByName(mail) != null) return json(map("code", -1, "error", "This e-mail is already registered"));
        Account a = new Account();
        for (Account x : d.accounts) a.id = Math.max(a.id, x.id + 1);
        a.name = mail;
        a.mail = mail;
        a.pwd = password;
        a.trueName = r.get("TrueName");
        a.cc = r.get("cc");
        a.phone = r.get("Phone");
        a.registeredDays = (System.currentTimeMillis() - d.loadedAt) / (double) Data.DAY;
        d.accounts.add(a);
        String mac = r.get("Mac");
        d.bindMac(mac == null ? null : mac.toUpperCase(Locale.ROOT), a);
        return json(map("code", 1, "error", ""));
    }

    /** User and Packages; a package's State is 0 when it has ended, 2 for a lifetime one, else 1. */
    private static Map<String, Object> member(Data d, Account a) {
        List<Object> packages = new ArrayList<>();
        double begin = a.registeredDays, end = a.registeredDays;
        long now = System.currentTimeMillis();
        for (int i = 0; i < a.packages.size(); i++) {
            Data.Pkg p = a.packages.get(i);
            begin = i == 0 ? p.beginDays : Math.min(begin, p.beginDays);
            if (!p.lifetime) end = Math.max(end, p.endDays);
            int state = p.lifetime ? 2 : d.at(p.endDays) < now ? 0 : 1;
            packages.add(map("AddedTime", d.dateTime(p.addedDays), "BeginTime", d.dateTime(p.beginDays),
                    "EndTime", d.dateTime(p.endDays), "Name", p.name, "Description", p.description, "State", state));
        }
        Map<String, Object> user = map("Name", a.name, "Mail", a.mail, "TrueName", a.trueName,
                "RegistTime", d.dateTime(a.registeredDays), "BeginTime", d.dateTime(begin), "EndTime", d.dateTime(end),
                "CurrentBalance", a.balance, "Movies", a.movies);
        return map("User", user, "Packages", packages);
    }

    /** Total = price plus tax (percent), less the discount (percent), to the cent. */
    private static List<Object> orders(Data d) {
        List<Object> out = new ArrayList<>();
        for (Data.Order o : d.orders) {
            List<Object> durations = new ArrayList<>();
            for (Data.Duration u : o.durations) {
                double total = Math.round(u.price * (1 + u.tax / 100) * (1 - u.discount / 100) * 100) / 100.0;
                durations.add(map("ID", u.id, "Price", u.price, "TimePeriod", u.days, "Tax", percent(u.tax),
                        "Discount", percent(u.discount), "Total", total, "Currency", u.currency));
            }
            out.add(map("Name", o.name, "Description", o.description, "Duration", durations));
        }
        return out;
    }

    private static String percent(double v) {
        return (v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v)) + "%";
    }

    // ---- channels and EPG ----

    private static Reply playlist(Data d, Account a) {
        List<Object> out = new ArrayList<>();
        for (Data.Category c : d.categories) {
            List<Object> channels = new ArrayList<>();
            for (Data.Channel ch : c.channels) {
                channels.add(map("ID", ch.id, "Name", ch.name, "KeyPicture", Data.image(ch.image),
                        "stream_name", ch.stream, "Country", ch.country, "fav", a.favourites.contains(ch.id)));
            }
            out.add(map("ID", c.id, "Name", c.name, "ColumnPic", Data.image(c.image), "Auditing", c.auditing,
                    "channels", channels));
        }
        return json(out);
    }

    /**
     * category+channel: the programme on air now ({} when the channel is not in that category or
     * has no guide); chid: the channel's programmes from 12 hours ago to 12 hours ahead. A
     * channel's guide repeats its list of programmes without end, counted from 1970-01-01 UTC.
     */
    private static Reply epg(Data d, Req r) {
        long now = System.currentTimeMillis() / 1000;
        if (r.has("chid")) {
            Data.Channel ch = d.channel(r.number("chid"));
            if (ch == null) return text(404, "No such channel");
            return json(map("display-name", ch.name, "id", String.valueOf(ch.id),
                    "programme", programmes(d, ch, now - 12 * 3600, now + 12 * 3600)));
        }
        int category = r.number("category"), channel = r.number("channel");
        for (Data.Category c : d.categories) {
            for (Data.Channel ch : c.channels) {
                if (c.id == category && ch.id == channel) {
                    List<Object> now1 = programmes(d, ch, now, now + 1);
                    return json(now1.isEmpty() ? map() : now1.get(0));
                }
            }
        }
        return json(map());
    }

    private static List<Object> programmes(Data d, Data.Channel ch, long from, long to) {
        List<Object> out = new ArrayList<>();
        List<Data.Programme> list = ch.epg == null ? null : d.epg.get(ch.epg);
        if (list == null || list.isEmpty()) return out;
        long period = 0;
        for (Data.Programme p : list) period += p.minutes * 60L;
        long start = Math.floorDiv(from, period) * period;
        int i = 0;
        while (start + list.get(i).minutes * 60L <= from) {
            start += list.get(i).minutes * 60L;
            i = (i + 1) % list.size();
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        while (start < to) {
            Data.Programme p = list.get(i);
            long stop = start + p.minutes * 60L;
            out.add(map("title", p.title, "desc", p.desc, "start", f.format(new Date(start * 1000)),
                    "stop", f.format(new Date(stop * 1000)), "icon", p.icon == null ? null : map("src", Data.image(p.icon))));
            start = stop;
            i = (i + 1) % list.size();
        }
        return out;
    }

    // ---- films ----

    /**
     * A folder's sub-folders (type "cat") and films (type "movie"); [] for an unknown folder, and for
     * an account that has no package.
     */
    private static Reply vodFolder(Data d, Account a, int id) {
        List<Object> out = new ArrayList<>();
        if (a.packages.isEmpty()) return json(out);
        for (Data.Folder f : d.vod.folders) {
            if (f.parent == id) {
                out.add(map("ID", f.id, "Name", f.name, "ColumnPic", Data.image(f.image), "type", "cat", "Auditing", f.auditing));
            }
        }
        int auditing = 0;
        for (Data.Folder f : d.vod.folders) if (f.id == id) auditing = f.auditing;
        for (Data.Movie m : d.vod.movies) {
            if (m.folder == id) {
                out.add(map("ID", m.id, "Name", m.title, "ColumnPic", Data.image(m.image), "type", "movie", "Auditing", auditing));
            }
        }
        return json(out);
    }

    /** canWatch: the film is free or the user has tickets left; the URLs are on the first server. */
    private static Reply movie(Data d, Account a, int id) {
        Data.Movie m = d.movie(id);
        if (m == null) return text(404, "No such film");
        String host = "http://" + d.servers.get(0).ip + "/";
        return json(map("tickets", a.movies, "canWatch", d.canWatch(a, m), "imdbID", m.imdb, "Title", m.title,
                "Year", m.year, "Runtime", m.runtime, "Genre", m.genre, "Writer", m.writer, "Actors", m.actors,
                "Plot", m.plot, "Country", m.country, "Awards", m.awards, "image", Data.image(m.image),
                "imdbRating", m.rating, "url", host + m.stream + "/index.m3u8", "trailer", host + m.trailer + "/index.m3u8",
                "p2pid", m.p2pid));
    }

    // ---- update, files ----

    /** "1<apk url>" when the latest version is above ver (for this app's package), else "0". */
    private static Reply update(Data d, Req r) {
        if (d.app.packageName.equals(r.get("package")) && d.latestVersion > r.number("ver")) {
            return text(200, "1https://panel.example/app/apk/" + d.app.packageName + "-" + d.latestVersion + ".apk");
        }
        return text(200, "0");
    }

    /** The latest version's package: a small zip naming the package and version. */
    private static Reply apk(Data d, String file) throws IOException {
        if (!file.equals(d.app.packageName + "-" + d.latestVersion + ".apk")) return text(404, "Not found");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((d.app.packageName + " " + d.latestVersion + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static Reply image(Data d, String name) throws IOException {
        String colour = d.images.get(name);
        if (colour == null) return text(404, "No such image");
        return new Reply(200, "image/png", StandInServers.png(Integer.parseInt(colour.substring(1), 16), 64, 64));
    }
}
