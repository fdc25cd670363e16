/*
 * Reminder stored in the Reminders table for a name at a timestamp on a channel, where the channel
 * is saved by its remote id. The constructor computes a hash once from hashCode, which combines
 * the Model base hash, the name and the timestamp. That hash is the unique column, so saving a
 * reminder with the same hash replaces the earlier row.
 */
package com.daldatro.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.daldatro.android.utils.DbQueries;

@Table(name = "Reminders")
public class Reminder extends Model {

    @Column(name = "name")
    private String name;

    @Column(name = "timestamp")
    private long timestamp;

    /**
     * Holds the channel's remote id rather than a row reference, and getChannel resolves it
     * through DbQueries on each call.
     */
    @Column(name = "channel")
    private long channel;

    @Column(name = "hash", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int hash;

    public Reminder() {
    }

    public Reminder(String name, long timestamp, long channel) {
        this.name = name;
        this.timestamp = timestamp;
        this.channel = channel;
        // Computed only after name and timestamp are set, because hashCode reads both of them.
        this.hash = hashCode();
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Channel getChannel() {
        return DbQueries.findChannelByRemoteId(channel);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Reminder reminder = (Reminder) o;

        // The channel takes no part in the comparison, so reminders on different channels compare
        // equal when name and timestamp match and Model.equals also holds.
        return timestamp == reminder.timestamp && name.equals(reminder.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + name.hashCode();
        // Folds the 64-bit timestamp into 32 bits. For 0x100000002, the XOR with its upper half
        // gives 0x100000003, and the int cast of that is 3.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Reminder{" +
                "name='" + name + '\'' +
                ", timestamp=" + timestamp +
                ", channelId=" + channel +
                '}';
    }
}
