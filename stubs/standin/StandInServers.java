/*
 * Stand-in for the provider's servers that the app talks to, run as one process of its own:
 *   https://panel.example and https://panel.provider-backend.example (443): the panel API (Panel),
 *     images under /img/<name>.png, and the test controls below;
 *   http://stream1.example, http://stream2.example (80): streams and recordings (Streams);
 *   http://api.opensubtitles.org/xml-rpc (80, told apart by the Host header): XML-RPC (Subtitles);
 *   http://subtitles.service.example:82: subtitle lists and SRT files (Subtitles);
 *   http://payments.service.example:88: purchases, refused unless a test has marked them paid.
 * Answers are computed from the data files in stubs/standin/data (Data) and the state kept here.
 *
 * Start from the project root (mvn test does it before the tests, see pom.xml):
 *   java -cp target/classes:<gson jar> standin.StandInServers
 * It listens on 127.0.0.1 with the key pair target/standin.p12 (password "standin", made by
 * build.sh) and prints "standin: ready". -Dstandin.data=<dir> and -Dstandin.keystore=<file> change
 * those paths. If an earlier instance holds the ports and answers, it says so and waits to take
 * over the ports when that one ends. With --wait it only waits (60 s at most) until
 * https://panel.example/standin/ping answers, through the JVM's hosts file and trust store.
 * Clients reach the hosts with -Djdk.net.hosts.file=target/hosts and the key pair as trust
 * store (-Djavax.net.ssl.trustStore=target/standin.p12 -Djavax.net.ssl.trustStorePassword=standin).
 *
 * Test controls, https://panel.example/standin/<name>?<parameters> (any method; plain-text "ok"
 * unless said otherwise, 404 for an unknown user or token):
 *   ping                      answers "ready"
 *   reset                     reloads the data files: drops sessions, issued login tokens, changed
 *                             favourites, names and MAC bindings, registrations, firebase tokens,
 *                             OpenSubtitles tokens, paid marks and purchases; latest version as in
 *                             app.json
 *   paid?purchase=S           the payments host accepts the purchase signature S
 *   paid?user=N               the payments host accepts any purchase of user N
 *   version?code=C            update.php offers version C as the latest
 *   mac?mac=M&user=N          binds device MAC M to user N (without user: unbinds it)
 *   expire?token=T            ends the session token or login token T
 *   state                     JSON of the live state: latestVersion, accounts (id, name, mail,
 *                             trueName, phone, cc, macs, favourites, movies), sessions and
 *                             loginTokens (token, user, live), firebaseTokens (ftoken -> user or
 *                             ""), purchases (user, purchase)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServers {
    static final char[] PASSWORD = "standin".toCharArray();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The data and state; replaced by reset. Every request runs holding this object's lock. */
    volatile Data data;
    private final List<HttpServer> servers = new ArrayList<>();

    StandInServers(Data data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--wait")) {
            System.exit(waitUntilReady() ? 0 : 1);
        }
        StandInServers s = new StandInServers(new Data(new File(System.getProperty("standin.data", "stubs/standin/data"))));
        SSLContext ssl = sslContext(new File(System.getProperty("standin.keystore", "target/standin.p12")));
        boolean waiting = false;
        while (!s.bind(ssl)) {
            if (!earlierInstanceAnswers(ssl)) {
                System.err.println("standin: ports 80, 82, 88 or 443 of 127.0.0.1 are taken by something else");
                System.exit(1);
            }
            if (!waiting) {
                System.out.println("standin: ready (an earlier instance answers; taking over when it ends)");
                waiting = true;
            }
            Thread.sleep(1000);
        }
        System.out.println("standin: ready");
    }

    /** Binds all four ports or none; false when one of them is taken. */
    boolean bind(SSLContext ssl) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        Panel panel = new Panel(this);
        Streams streams = new Streams(this);
        Subtitles subtitles = new Subtitles(this);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            servers.add(http);
            HttpServer subs = HttpServer.create(new InetSocketAddress(local, 82), 50);
            servers.add(subs);
            HttpServer pay = HttpServer.create(new InetSocketAddress(local, 88), 50);
            servers.add(pay);
            https.createContext("/", wrap(r -> r.path.startsWith("/standin/") ? control(r) : panel.handle(r)));
            http.createContext("/", wrap(r -> r.host.equals("api.opensubtitles.org") ? subtitles.xmlRpc(r) : streams.handle(r)));
            subs.createContext("/", wrap(subtitles::handle));
            pay.createContext("/", wrap(this::payment));
        } catch (BindException e) {
            for (HttpServer server : servers) server.stop(0);
            servers.clear();
            return false;
        }
        for (HttpServer server : servers) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return true;
    }

    static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }

    private static boolean earlierInstanceAnswers(SSLContext ssl) {
        try {
            HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1/standin/ping").openConnection();
            c.setSSLSocketFactory(ssl.getSocketFactory());
            c.setHostnameVerifier((host, session) -> true);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean waitUntilReady() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        Exception last = null;
        while (System.currentTimeMillis() < end) {
            try {
                HttpsURLConnection c = (HttpsURLConnection) new URL("https://panel.example/standin/ping").openConnection();
                c.setConnectTimeout(1000);
                c.setReadTimeout(5000);
                if (c.getResponseCode() == 200) return true;
            } catch (IOException e) {
                last = e;
            }
            Thread.sleep(250);
        }
        System.err.println("standin: https://panel.example/standin/ping does not answer: " + last);
        return false;
    }

    // ---- test controls ----

    private Reply control(Req r) throws IOException {
        Data d = data;
        switch (r.path.substring("/standin/".length())) {
            case "ping":
                return text(200, "ready");
            case "reset":
                data = new Data(d.dir);
                return text(200, "ok");
            case "paid":
                if (r.has("purchase")) {
                    d.paidPurchases.add(r.get("purchase"));
                } else {
                    Data.Account a = d.accountByName(r.need("user"));
                    if (a == null) return text(404, "No such user");
                    d.paidUsers.add(a.name);
                }
                return text(200, "ok");
            case "version":
                d.latestVersion = r.number("code");
                return text(200, "ok");
            case "mac": {
                Data.Account a = r.has("user") ? d.accountByName(r.get("user")) : null;
                if (r.has("user") && a == null) return text(404, "No such user");
                d.bindMac(r.need("mac").toUpperCase(Locale.ROOT), a);
                return text(200, "ok");
            }
            case "expire": {
                Data.Grant g = d.sessions.get(r.need("token"));
                if (g == null) g = d.loginTokens.get(r.get("token"));
                if (g == null) return text(404, "No such token");
                g.expires = 0;
                return text(200, "ok");
            }
            case "state":
                return json(state(d));
            default:
                return text(404, "No such control");
        }
    }

    private static Map<String, Object> state(Data d) {
        long now = System.currentTimeMillis();
        List<Object> accounts = new ArrayList<>();
        for (Data.Account a : d.accounts) {
            accounts.add(map("id", a.id, "name", a.name, "mail", a.mail, "trueName", a.trueName, "phone", a.phone,
                    "cc", a.cc, "macs", a.macs, "favourites", a.favourites, "movies", a.movies));
        }
        List<Object> sessions = new ArrayList<>(), loginTokens = new ArrayList<>();
        for (Map.Entry<String, Data.Grant> e : d.sessions.entrySet()) {
            sessions.add(map("token", e.getKey(), "user", e.getValue().account.name, "live", e.getValue().expires > now));
        }
        for (Map.Entry<String, Data.Grant> e : d.loginTokens.entrySet()) {
            loginTokens.add(map("token", e.getKey(), "user", e.getValue().account.name, "live", e.getValue().expires > now));
        }
        return map("latestVersion", d.latestVersion, "accounts", accounts, "sessions", sessions,
                "loginTokens", loginTokens, "firebaseTokens", d.firebaseTokens, "purchases", d.purchases);
    }

    // ---- http://payments.service.example:88 ----

    /** POST / (or /debug.php) purchase=<signature>&token=: accepted only when a test marked it paid. */
    private Reply payment(Req r) {
        if (!r.path.equals("/") && !r.path.equals("/debug.php")) return text(404, "Not found");
        if (!r.post()) return text(405, "POST only");
        Data d = data;
        Data.Account a = d.session(r.get("token"));
        if (a == null) return text(403, "Forbidden");
        String purchase = r.get("purchase");
        if (purchase == null || purchase.isEmpty()) return json(map("code", 0, "status", "No purchase given"));
        if (!d.paidPurchases.contains(purchase) && !d.paidUsers.contains(a.name)) {
            return json(map("code", 0, "status", "Payment not confirmed"));
        }
        d.purchases.add(map("user", a.name, "purchase", purchase));
        return json(map("code", 1, "status", "Payment accepted"));
    }

    // ---- HTTP plumbing shared by the servers ----

    interface Route {
        Reply handle(Req r) throws Exception;
    }

    static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    static final class Req {
        final HttpExchange ex;
        final String path, host;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            parse(uri.getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        boolean post() {
            return ex.getRequestMethod().equals("POST");
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String get(String name) {
            return params.get(name);
        }

        String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new BadRequest("Missing " + name);
            return v;
        }

        int number(String name) {
            try {
                return Integer.parseInt(need(name));
            } catch (NumberFormatException e) {
                throw new BadRequest("Not a number: " + name);
            }
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private HttpHandler wrap(Route route) {
        return ex -> {
            Reply reply;
            try {
                Req r = new Req(ex);
                synchronized (this) {
                    reply = route.handle(r);
                }
            } catch (BadRequest e) {
                reply = text(400, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply = text(500, e.toString());
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        };
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A solid-colour PNG of w x h pixels; rgb as 0xRRGGBB. */
    static byte[] png(int rgb, int w, int h) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
