/*
 * Per-channel viewing statistics stored in the ChannelStats table: total watched time, last watch
 * time and an error count, keyed by a unique channel id. Callers update the counters through the
 * setters and persist them through the ActiveAndroid Model base.
 */
package com.daldatro.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ChannelStats")
public class ChannelStats extends Model {
    /**
     * Unique with REPLACE, so saving stats for a channel id that is already stored replaces that
     * row.
     */
    @Column(name = "channelId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int channelId;

    @Column(name = "watchedTime")
    private long watchedTime;

    @Column(name = "lastWatchedAt")
    private long lastWatchedAt;

    @Column(name = "errorCount")
    private long errorCount;

    public ChannelStats() {
    }

    /**
     * Every record built here starts with an error count of zero.
     */
    public ChannelStats(int channelId, long watchedTime, long lastWatchedAt) {
        this.channelId = channelId;
        this.watchedTime = watchedTime;
        this.lastWatchedAt = lastWatchedAt;
        this.errorCount = 0;
    }

    public long getWatchedTime() {
        return watchedTime;
    }

    public void setWatchedTime(long watchedTime) {
        this.watchedTime = watchedTime;
    }

    public long getErrorCount() {
        return errorCount;
    }

    public void setLastWatchedAt(long lastWatchedAt) {
        this.lastWatchedAt = lastWatchedAt;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }
}
