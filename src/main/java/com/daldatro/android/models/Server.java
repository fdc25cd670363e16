/*
 * Stored and Gson-mapped server entry with a remote id, IP address and name, plus a local selected
 * flag. equals and hashCode combine the Model base values with the remote id and IP, so ip must be
 * set before comparing or hashing.
 */
package com.daldatro.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "Servers")
public class Server extends Model {
    /**
     * Saving a server whose remote id is already stored replaces that row.
     */
    @Column(name = "remoteId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("ID")
    private int remoteId;

    @Column(name = "IP")
    @SerializedName("IP")
    private String ip;

    @Column(name = "name")
    @SerializedName("name")
    private String name;

    /**
     * Local only: it is not in JSON, defaults to false and is an indexed column.
     */
    @Column(name = "selected", index = true)
    private boolean selected = false;

    public String getIp() {
        return ip;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        Server server = (Server) o;

        return remoteId == server.remoteId && ip.equals(server.ip);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + remoteId;
        result = 31 * result + ip.hashCode();
        return result;
    }
}
