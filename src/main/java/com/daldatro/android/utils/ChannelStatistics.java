/*
 * Measures how long each channel stays open and adds that time to its persisted ChannelStats row.
 * startTracking records a start time keyed by the channel's remote id. stopTracking or
 * cancelTracking then saves the elapsed time and drops the entry, adding 1 or 0 to the error count
 * respectively. Both SparseArrays hold the same keys and change together, and they have no
 * locking, so calls should come from one thread.
 */
package com.daldatro.android.utils;

import android.util.Log;
import android.util.SparseArray;

import com.activeandroid.ActiveAndroid;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.ChannelStats;

import java.util.Calendar;

public class ChannelStatistics {
    private SparseArray<Channel> channels;
    private SparseArray<Long> startTimes;

    public ChannelStatistics() {
        channels = new SparseArray<>();
        startTimes = new SparseArray<>();
    }

    private long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * A single ActiveAndroid transaction makes the read of the existing row and its update commit
     * together or not at all. Example: a start at 1000 and an end at 4000, with 5000 already
     * stored, adds 3000 for a total of 8000.
     */
    private void saveStats(Channel channel, int errorIncrement) {
        ActiveAndroid.beginTransaction();
        try {
            long endAt = currentTimeMillis();
            // Unboxing throws NullPointerException when no start time is stored, so callers check
            // that the channel is tracked first.
            long startedAt = startTimes.get(channel.getRemoteId());
            long time = endAt - startedAt;
            ChannelStats stats = DbQueries.findChannelStats(channel.getRemoteId());
            if (stats == null) {
                new ChannelStats(channel.getRemoteId(), time, endAt).save();
            } else {
                stats.setLastWatchedAt(endAt);
                stats.setWatchedTime(time + stats.getWatchedTime());
                stats.setErrorCount(stats.getErrorCount() + errorIncrement);
                stats.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public void startTracking(Channel channel) {
        if (channel != null) {
            // Starting a channel twice only logs a warning. The newer start time replaces the
            // older one, so the first session's time is never saved.
            if (channels.get(channel.getRemoteId()) != null) {
                Log.w("ChannelStatistics", "onChannelStarted: Channel already registered. overwriting");
            }
            channels.put(channel.getRemoteId(), channel);
            startTimes.put(channel.getRemoteId(), currentTimeMillis());
        }
    }

    public void stopTracking(Channel channel) {
        if (channel != null) {
            if (channels.get(channel.getRemoteId()) == null) {
                Log.w("ChannelStatistics", "onChannelStarted: Channel doesnt exist");
            } else {
                saveStats(channel, 1);
                channels.remove(channel.getRemoteId());
                startTimes.remove(channel.getRemoteId());
            }
        }
    }

    public void cancelTracking(Channel channel) {
        if (channel != null) {
            if (channels.get(channel.getRemoteId()) == null) {
                Log.w("ChannelStatistics", "onChannelStarted: Channel doesnt exist");
            } else {
                saveStats(channel, 0);
                channels.remove(channel.getRemoteId());
                startTimes.remove(channel.getRemoteId());
            }
        }
    }
}
