// Stand-in for the provider's stream and recording hosts (the server IPs that getServers.php
// names: http://stream1.example, http://stream2.example). Each serves every channel's stream and
// the films and trailers: HLS master playlists listing the variants, small media playlists, tiny
// MPEG-TS segments, and the recording ranges of a channel computed from now. Every request needs a
// live session token (403 otherwise); unknown streams get 404.
// http://p2p.example stands for the P2P network that the P2P engine stand-in relays (its setting
// forcetv.source): /<p2pid> is that film as one MPEG-TS stream of its length, with no token.
//   /<stream>/index.m3u8?token=                       master: live channel, film or trailer
//   /<stream>/index-<from>-now.m3u8?token=            master: recording from <from> (epoch s) to now
//   /<stream>/<variant>.m3u8, /<variant>-<from>-now.m3u8, /<variant>/<n>.ts   (the playlists' own URLs)
//   /<stream>/recording_status.json?from=&to=now&token=
// A channel with recordHours h has recorded the last h hours, less the gaps of streams.json.
package standin;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServers.Reply;
import standin.StandInServers.Req;

import static standin.StandInServers.json;
import static standin.StandInServers.map;
import static standin.StandInServers.text;

final class Streams {
    private static final Pattern SHIFTED = Pattern.compile("([\\w]+)-(\\d+)-now\\.m3u8");
    private static final Pattern MEDIA = Pattern.compile("([\\w]+)\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("([\\w]+)/(\\d+)\\.ts");
    private final StandInServers servers;

    Streams(StandInServers servers) {
        this.servers = servers;
    }

    /** What a stream name stands for: a channel (recorded or not), a film, or a trailer. */
    private static final class Source {
        String name;
        Data.Channel channel;
        Data.Movie movie;
        boolean trailer;
        int variants = 2;
        long seconds;
        int recordHours;
    }

    Reply handle(Req r) {
        Data d = servers.data;
        if (r.host.equals("p2p.example")) return p2p(d, source(d, r.path.substring(1), true));
        boolean known = false;
        for (Data.Server s : d.servers) known |= s.ip.equals(r.host);
        if (!known) return text(404, "No such host");
        String[] parts = r.path.substring(1).split("/", 2);
        if (parts.length < 2) return text(404, "Not found");
        Data.Account a = d.session(r.get("token"));
        if (a == null) return text(403, "Forbidden");
        Source s = source(d, parts[0], false);
        if (s == null) return text(404, "No such stream");
        if (s.movie != null && !s.trailer && !d.canWatch(a, s.movie)) return text(403, "Forbidden");
        String rest = parts[1], token = "?token=" + r.get("token");
        long now = System.currentTimeMillis() / 1000;
        if (rest.equals("recording_status.json")) return recordings(d, s, r, now);
        if (rest.equals("index.m3u8")) return master(d, s, "", token);
        Matcher m = SHIFTED.matcher(rest);
        if (m.matches() && s.recordHours > 0) {
            long from = Long.parseLong(m.group(2));
            if (m.group(1).equals("index")) return master(d, s, "-" + from + "-now", token);
            if (variant(d, s, m.group(1)) != null) return shifted(d, s, m.group(1), from, now, token);
        }
        m = MEDIA.matcher(rest);
        if (m.matches() && variant(d, s, m.group(1)) != null) return media(d, s, m.group(1), now, token);
        m = SEGMENT.matcher(rest);
        if (m.matches() && variant(d, s, m.group(1)) != null && segmentExists(d, s, Long.parseLong(m.group(2)), now)) {
            // Each segment is four null packets (PID 0x1FFF, with 0xFF stuffing as payload), so it
            // carries no audio or video, unlike a real stream host's segments; every variant and
            // every segment number gets the same bytes.
            byte[] ts = new byte[4 * 188];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1f;
                ts[i + 2] = (byte) 0xff;
                ts[i + 3] = 0x10;
                for (int j = 4; j < 188; j++) ts[i + j] = (byte) 0xff;
            }
            return new Reply(200, "video/mp2t", ts);
        }
        return text(404, "Not found");
    }

    /** The stream name a channel's stream_name means: a plain name, "<name>/...{TOKEN}" or an http URL. */
    static String streamName(String stream) {
        if (stream.startsWith("http")) stream = URI.create(stream).getPath().substring(1);
        int slash = stream.indexOf('/');
        return slash < 0 ? stream : stream.substring(0, slash);
    }

    private static Source source(Data d, String name, boolean p2p) {
        Source s = new Source();
        s.name = name;
        for (Data.Category c : d.categories) {
            for (Data.Channel ch : c.channels) {
                if (!p2p && streamName(ch.stream).equals(name)) {
                    s.channel = ch;
                    s.variants = ch.variants;
                    s.recordHours = ch.recordHours;
                    return s;
                }
            }
        }
        for (Data.Movie m : d.vod.movies) {
            if (p2p ? !m.p2pid.isEmpty() && name.equals(m.p2pid) : name.equals(m.stream) || name.equals(m.trailer)) {
                s.movie = m;
                s.trailer = name.equals(m.trailer);
                s.seconds = s.trailer ? d.streams.trailerSeconds : Long.parseLong(m.runtime.replaceAll("\\D", "")) * 60;
                return s;
            }
        }
        return null;
    }

    /** A film on the P2P network: MPEG-TS packets that carry its clock (PCR, 90 kHz), one a segment, the last at its end. */
    private static Reply p2p(Data d, Source s) {
        if (s == null) return text(404, "No such stream");
        int seg = d.streams.segmentSeconds;
        byte[] ts = new byte[(int) ((s.seconds + seg - 1) / seg + 1) * 188];
        // The film is only its clock: each packet has PID 0x100 and an adaptation field holding a
        // PCR and stuffing, with no payload, unlike a real film stream. Packet n's PCR is n ×
        // segmentSeconds × 90000, capped at the film's length. For example, a 125 s film with 60 s
        // segments gives (125 + 59) / 60 + 1 = 4 packets, at 0, 60, 120 and 125 s.
        for (int p = 0, n = 0; p < ts.length; p += 188, n++) {
            long pcr = Math.min((long) n * seg, s.seconds) * 90000;
            ts[p] = 0x47;
            ts[p + 1] = 0x01; // PID 0x100
            ts[p + 3] = 0x20; // adaptation field only
            ts[p + 4] = (byte) 183;
            ts[p + 5] = 0x10; // PCR flag
            for (int i = 0; i < 4; i++) ts[p + 6 + i] = (byte) (pcr >> (25 - 8 * i));
            ts[p + 10] = (byte) ((pcr & 1) << 7 | 0x7e);
            for (int i = p + 12; i < p + 188; i++) ts[i] = (byte) 0xff;
        }
        return new Reply(200, "video/mp2t", ts);
    }

    private static Data.Variant variant(Data d, Source s, String name) {
        for (int i = 0; i < s.variants && i < d.streams.variants.size(); i++) {
            if (d.streams.variants.get(i).name.equals(name)) return d.streams.variants.get(i);
        }
        return null;
    }

    private static Reply master(Data d, Source s, String shift, String token) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (int i = 0; i < s.variants && i < d.streams.variants.size(); i++) {
            Data.Variant v = d.streams.variants.get(i);
            b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v.bandwidth).append(",RESOLUTION=").append(v.width)
                    .append('x').append(v.height).append('\n').append(v.name).append(shift).append(".m3u8").append(token).append('\n');
        }
        return playlist(b);
    }

    /** A channel: the last three segments before now; a film or trailer: all of it. */
    private static Reply media(Data d, Source s, String variant, long now, String token) {
        int seg = d.streams.segmentSeconds;
        StringBuilder b = head(seg);
        long first = s.movie != null ? 0 : now / seg - 3, end = s.movie != null ? (s.seconds + seg - 1) / seg : now / seg;
        if (s.movie != null) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        b.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long n = first; n < end; n++) segment(b, seg, variant, n, token);
        if (s.movie != null) b.append("#EXT-X-ENDLIST\n");
        return playlist(b);
    }

    /** The recorded segments from <from> to now, with a discontinuity at each gap. */
    private static Reply shifted(Data d, Source s, String variant, long from, long now, String token) {
        int seg = d.streams.segmentSeconds;
        StringBuilder b = head(seg).append("#EXT-X-PLAYLIST-TYPE:EVENT\n");
        boolean first = true;
        for (long[] range : ranges(d, s, from, now, now)) {
            long n = (range[0] + seg - 1) / seg;
            if (first) b.append("#EXT-X-MEDIA-SEQUENCE:").append(n).append('\n');
            else b.append("#EXT-X-DISCONTINUITY\n");
            first = false;
            for (; (n + 1) * seg <= range[1]; n++) segment(b, seg, variant, n, token);
        }
        return playlist(b);
    }

    private static StringBuilder head(int seg) {
        return new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(seg).append('\n');
    }

    private static void segment(StringBuilder b, int seg, String variant, long n, String token) {
        b.append("#EXTINF:").append(seg).append(".0,\n").append(variant).append('/').append(n).append(".ts").append(token).append('\n');
    }

    private static Reply playlist(StringBuilder b) {
        return new Reply(200, "application/vnd.apple.mpegurl", b.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static boolean segmentExists(Data d, Source s, long n, long now) {
        int seg = d.streams.segmentSeconds;
        if (s.movie != null) return n * seg < s.seconds;
        long window = Math.max(s.recordHours * 3600L, 3L * seg);
        return n * seg <= now && (n + 1) * seg >= now - window;
    }

    /** [{"stream", "ranges": [{"from": epoch s, "duration": s}]}], or an "error" for a stream not recorded. */
    private static Reply recordings(Data d, Source s, Req r, long now) {
        if (s.recordHours <= 0) return json(list(map("stream", s.name, "error", "Stream is not recorded", "ranges", new ArrayList<>())));
        long from = number(r.get("from"), 0), to = "now".equals(r.get("to")) ? now : number(r.get("to"), now);
        List<Object> ranges = new ArrayList<>();
        for (long[] range : ranges(d, s, from, to, now)) ranges.add(map("from", range[0], "duration", range[1] - range[0]));
        return json(list(map("stream", s.name, "ranges", ranges)));
    }

    private static long number(String v, long otherwise) {
        try {
            return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new StandInServers.BadRequest("Not a number: " + v);
        }
    }

    private static List<Object> list(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    /** The recorded stretches [start, end) of the last recordHours, less the gaps, within [from, to]. */
    private static List<long[]> ranges(Data d, Source s, long from, long to, long now) {
        List<long[]> out = new ArrayList<>();
        out.add(new long[]{now - s.recordHours * 3600L, now});
        for (Data.Gap g : d.streams.gaps) {
            long gs = now - g.agoMinutes * 60L, ge = gs + g.minutes * 60L;
            List<long[]> next = new ArrayList<>();
            for (long[] x : out) {
                if (ge <= x[0] || gs >= x[1]) {
                    next.add(x);
                    continue;
                }
                if (gs > x[0]) next.add(new long[]{x[0], Math.min(x[1], gs)});
                if (ge < x[1]) next.add(new long[]{Math.max(x[0], ge), x[1]});
            }
            out = next;
        }
        List<long[]> clipped = new ArrayList<>();
        for (long[] x : out) {
            long a = Math.max(x[0], from), b = Math.min(x[1], to);
            if (a < b) clipped.add(new long[]{a, b});
        }
        return clipped;
    }
}
