/*
 * Persisted and Gson-mapped record of one channel, with its stream URL, country, favorite flag and
 * a link to its Category row. Equality and hash code both use only the remote id. Two instances
 * with the same remote id therefore match in sets and maps, whatever their other fields hold.
 */
package com.daldatro.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * Contains channel's data including the stream URL
 */
@Table(name = "Channels")
public class Channel extends Model {
    /**
     * Saving a channel whose remote id is already stored replaces that row instead of adding a
     * second one.
     */
    @Column(name = "remoteId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("ID")
    private int remoteId;

    @Column(name = "name")
    @SerializedName("Name")
    private String name;

    @Column(name = "image")
    @SerializedName("KeyPicture")
    private String imageUrl;

    @Column(name = "stream_url")
    @SerializedName("stream_name")
    private String streamUrl;

    @Column(name = "country")
    @SerializedName("Country")
    private String country;

    /**
     * Stored as a reference to the Category row and indexed, because Category.getChannels queries
     * Channel rows through this column name.
     */
    @Column(name = "Category", index = true, onUpdate= Column.ForeignKeyAction.NO_ACTION)
    private Category category;

    /**
     * Indexed column that stays false when the JSON has no fav key, since the field initializer
     * runs before Gson fills the object.
     */
    @Column(name = "favorite", index = true)
    @SerializedName("fav")
    private boolean favorite = false;

    /**
     * Not a column and not in JSON, so it lives in memory only and reads -1 until
     * setAvailableTimeshift stores a value.
     */
    private long availableTimeshift = -1L;

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getRemoteId() {
        return remoteId;
    }

    /**
     * Returns the name without surrounding whitespace; a null name throws NullPointerException
     * here.
     */
    public String getName() {
        return name.trim();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getAvailableTimeshift() {
        return availableTimeshift;
    }

    public String getCountry() {
        return country;
    }

    public void setAvailableTimeshift(long availableTimeshift) {
        this.availableTimeshift = availableTimeshift;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        return remoteId == channel.remoteId;

    }

    /**
     * Kept consistent with equals by using the remote id itself as the hash, so remote id 42
     * hashes to 42.
     */
    @Override
    public int hashCode() {
        return remoteId;
    }

    @Override
    public String toString() {
        return "Channel{" +
                "remoteId=" + remoteId +
                ", name='" + name + '\'' +
                ", imgURL='" + imageUrl + '\'' +
                ", streamName='" + streamUrl + '\'' +
                ", favorite=" + favorite +
                ", country='" + country + '\'' +
                ", category=" + category +
                ", availableTimeshift=" + availableTimeshift +
                '}';
    }
}
