// Stand-in for the subtitle services the app asks: the provider's subtitles host
// (http://subtitles.service.example:82: ?imdbid=[&token=] gives a map label -> SRT URL, and
// /srt/<file> the SRT files of stubs/standin/data/srt) and the OpenSubtitles XML-RPC service
// (http://api.opensubtitles.org/xml-rpc: LogIn). Without a token the subtitles host lists a
// film's own ("local") subtitles; with a token from LogIn it adds the OpenSubtitles ones; an unknown
// token gets 401.
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.StandInServers.Reply;
import standin.StandInServers.Req;

import static standin.StandInServers.json;
import static standin.StandInServers.text;

final class Subtitles {
    private final StandInServers servers;

    Subtitles(StandInServers servers) {
        this.servers = servers;
    }

    Reply handle(Req r) throws Exception {
        Data d = servers.data;
        if (r.path.startsWith("/srt/")) {
            String name = r.path.substring(5);
            File file = new File(new File(d.dir, "srt"), name);
            if (!name.matches("[\\w.-]+") || !file.isFile()) return text(404, "No such file");
            return new Reply(200, "application/x-subrip; charset=utf-8", Files.readAllBytes(file.toPath()));
        }
        if (!r.path.equals("/")) return text(404, "Not found");
        String token = r.get("token");
        if (token != null && !d.openSubtitlesTokens.contains(token)) return text(401, "Token not valid");
        Map<String, String> out = new LinkedHashMap<>();
        Map<String, Map<String, String>> film = d.subtitles.movies.get(r.need("imdbid"));
        if (film != null) {
            for (String source : token == null ? new String[]{"local"} : new String[]{"local", "opensubtitles"}) {
                Map<String, String> files = film.get(source);
                if (files == null) continue;
                for (Map.Entry<String, String> e : files.entrySet()) {
                    out.put(e.getKey(), "http://subtitles.service.example:82/srt/" + e.getValue());
                }
            }
        }
        return json(out);
    }

    /**
     * LogIn(username, password, language, useragent): a struct {token, status, seconds}. The user
     * agent must be one of subtitles.json's; an empty username logs in anonymously, any other must
     * match its password there. A refused login has status "414 Unknown User Agent" or
     * "401 Unauthorized" and an empty token. Other methods answer a fault.
     */
    Reply xmlRpc(Req r) throws Exception {
        if (!r.path.equals("/xml-rpc")) return text(404, "Not found");
        if (!r.post()) return text(405, "POST only");
        Data d = servers.data;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body));
        NodeList names = doc.getElementsByTagName("methodName");
        String method = names.getLength() == 0 ? "" : names.item(0).getTextContent().trim();
        List<String> params = new ArrayList<>();
        NodeList list = doc.getElementsByTagName("param");
        for (int i = 0; i < list.getLength(); i++) params.add(((Element) list.item(i)).getTextContent().trim());
        while (params.size() < 4) params.add("");
        // Only LogIn is answered here, and every other method gets fault -32601. The OpenSubtitles
        // service implements further calls, such as searching for and downloading subtitles.
        if (!method.equals("LogIn")) {
            return xml("<fault><value><struct>" + member("faultCode", "<int>-32601</int>")
                    + member("faultString", "<string>Unknown method " + escape(method) + "</string>") + "</struct></value></fault>");
        }
        String user = params.get(0), status = "200 OK", token = "";
        if (!d.subtitles.userAgents.contains(params.get(3))) {
            status = "414 Unknown User Agent";
        } else if (!user.isEmpty() && !params.get(1).equals(d.subtitles.users.get(user))) {
            status = "401 Unauthorized";
        } else {
            token = Data.newToken("");
            d.openSubtitlesTokens.add(token);
        }
        // seconds is always 0.005 here, while the OpenSubtitles service reports the time it took
        // to handle the call.
        return xml("<params><param><value><struct>" + member("token", "<string>" + token + "</string>")
                + member("status", "<string>" + status + "</string>") + member("seconds", "<double>0.005</double>")
                + "</struct></value></param></params>");
    }

    private static String member(String name, String value) {
        return "<member><name>" + name + "</name><value>" + value + "</value></member>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply xml(String body) {
        return new Reply(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse>"
                + body + "</methodResponse>\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
