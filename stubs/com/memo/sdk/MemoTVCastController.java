// Stand-in for the Memo TV cast SDK's controller (com.memo.sdk), which can't be had here: it
// drives the stand-in TV, which keeps its own state: the address and title it plays, playing,
// paused or stopped, a position that moves with the clock while playing, the duration it reports
// for anything it plays (01:30:00) and a volume within 0..100. Times are "hh:mm:ss". Every call on
// no device (null) fails. getMediaUrl/getMediaTitle tell what the TV shows (null when stopped).
package com.memo.sdk;

import android.os.SystemClock;

import org.cybergarage.upnp.Device;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class MemoTVCastController {

    private static final long DURATION_MS = 90 * 60 * 1000L;
    private static final int MIN_VOLUME = 0;
    private static final int MAX_VOLUME = 100;

    // What each TV is doing, kept with the TV rather than with one controller
    private static final Map<Device, TvState> states = new WeakHashMap<>();

    private static class TvState {
        String url;
        String title;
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
            return Math.min(position, DURATION_MS);
        }

        void moveTo(long position, boolean play) {
            positionMs = Math.max(0, Math.min(position, DURATION_MS));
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

    public boolean play(Device device, String url, String title) {
        if (device == null) {
            return false;
        }
        TvState state = state(device);
        synchronized (state) {
            state.url = url;
            state.title = title;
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
            return format(state.url == null ? 0 : DURATION_MS);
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
