// Stand-in for the Memo TV cast SDK's controller (com.memo.sdk), which can't be had here: it
// drives the stand-in TV, which keeps its own state: the address and title it plays, playing,
// paused or stopped, a position that moves with the clock while playing, the length of what it
// plays and a volume within 0..100. The TV reads the length from the playlist it is told to play
// (a master playlist's first variant): its segments (#EXTINF) when the playlist ends
// (#EXT-X-ENDLIST); a live one has none ("00:00:00") and no end to the position. Times are
// "hh:mm:ss". Every call on no device (null) fails. getMediaUrl/getMediaTitle tell what the TV
// shows (null when stopped).
package com.memo.sdk;

import android.os.SystemClock;

import org.apache.commons.io.IOUtils;
import org.cybergarage.upnp.Device;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoTVCastController {

    private static final Pattern VARIANT = Pattern.compile("#EXT-X-STREAM-INF:.*\\R(.+)");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");
    private static final int MIN_VOLUME = 0;
    private static final int MAX_VOLUME = 100;

    // What each TV is doing, kept with the TV rather than with one controller
    private static final Map<Device, TvState> states = new WeakHashMap<>();

    private static class TvState {
        String url;
        String title;
        // 0 while unknown (a live stream)
        long durationMs;
        boolean playing;
        // Position when it last started or stopped moving, and the clock at that moment
        long positionMs;
        long sinceClockMs;
        int volume = 50;

        long position() {
            long position = positionMs;
            if (playing) {
                position += SystemClock.elapsedRealtime() - sinceClockMs;
            }
            return withinLength(position);
        }

        /** No further than the end, when the length is known. */
        long withinLength(long position) {
            return durationMs > 0 ? Math.min(position, durationMs) : position;
        }

        void moveTo(long position, boolean play) {
            positionMs = Math.max(0, withinLength(position));
            sinceClockMs = SystemClock.elapsedRealtime();
            playing = play;
        }
    }

    private static TvState state(Device device) {
        synchronized (states) {
            TvState state = states.get(device);
            if (state == null) {
                state = new TvState();
                states.put(device, state);
            }
            return state;
        }
    }

    private static String format(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static long parse(String time) {
        String[] parts = time.split(":");
        long seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    /** The length of the playlist at the address, 0 when it has no end or can't be read. */
    private static long lengthOf(String url) {
        try {
            String playlist = read(url);
            Matcher variant = VARIANT.matcher(playlist);
            if (variant.find()) {
                playlist = read(URI.create(url).resolve(variant.group(1).trim()).toString());
            }
            double seconds = 0;
            for (Matcher segment = EXTINF.matcher(playlist); segment.find(); ) {
                seconds += Double.parseDouble(segment.group(1));
            }
            return playlist.contains("#EXT-X-ENDLIST") ? (long) (seconds * 1000) : 0;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    /** Reads the playlist's length first, as a TV loads what it plays; the app calls this on its executor. */
    public boolean play(Device device, String url, String title) {
        if (device == null) {
            return false;
        }
        long length = lengthOf(url);
        TvState state = state(device);
        synchronized (state) {
            state.url = url;
            state.title = title;
            state.durationMs = length;
            state.moveTo(0, true);
        }
        return true;
    }

    /**
     * Stops and unloads what the TV plays; true when the TV took the command.
     */
    public boolean stop(Device device, boolean wait) {
        if (device == null) {
            return false;
        }
        TvState state = state(device);
        synchronized (state) {
            state.url = null;
            state.title = null;
            state.moveTo(0, false);
        }
        return true;
    }

    public boolean pause(Device device) {
        if (device == null) {
            return false;
        }
        TvState state = state(device);
        synchronized (state) {
            if (state.url == null) {
                return false;
            }
            state.moveTo(state.position(), false);
        }
        return true;
    }

    /**
     * Plays on from the given "hh:mm:ss" position.
     */
    public boolean goon(Device device, String position) {
        if (device == null) {
            return false;
        }
        TvState state = state(device);
        synchronized (state) {
            if (state.url == null) {
                return false;
            }
            state.moveTo(parse(position), true);
        }
        return true;
    }

    public boolean seek(Device device, String position) {
        if (device == null) {
            return false;
        }
        TvState state = state(device);
        synchronized (state) {
            if (state.url == null) {
                return false;
            }
            state.moveTo(parse(position), state.playing);
        }
        return true;
    }

    /**
     * "00:00:00" when nothing is loaded.
     */
    public String getMediaDuration(Device device) {
        if (device == null) {
            return format(0);
        }
        TvState state = state(device);
        synchronized (state) {
            return format(state.url == null ? 0 : state.durationMs);
        }
    }

    public String getMediaUrl(Device device) {
        TvState state = state(device);
        synchronized (state) {
            return state.url;
        }
    }

    public String getMediaTitle(Device device) {
        TvState state = state(device);
        synchronized (state) {
            return state.title;
        }
    }

    public String getPositionInfo(Device device) {
        if (device == null) {
            return format(0);
        }
        TvState state = state(device);
        synchronized (state) {
            return format(state.position());
        }
    }

    public int getVoice(Device device) {
        if (device == null) {
            return 0;
        }
        TvState state = state(device);
        synchronized (state) {
            return state.volume;
        }
    }

    /**
     * The volume is kept within getMinVolumeValue..getMaxVolumeValue.
     */
    public boolean setVoice(Device device, int volume) {
        if (device == null) {
            return false;
        }
        TvState state = state(device);
        synchronized (state) {
            state.volume = Math.max(MIN_VOLUME, Math.min(volume, MAX_VOLUME));
        }
        return true;
    }

    public int getMinVolumeValue(Device device) {
        return MIN_VOLUME;
    }

    public int getMaxVolumeValue(Device device) {
        return MAX_VOLUME;
    }
}
