/*
 * ActiveAndroid table row for a channel category, also filled by Gson from JSON keys such as ID,
 * Name and ColumnPic. Its channels come from the JSON channels array. When that array is absent,
 * they come from a lazy query of Channel rows that point back at this category. Equality rests on
 * the remote id.
 */
package com.daldatro.android.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "Categories")
public class Category extends Model {
	/**
	 * The unique REPLACE constraint means that saving a category whose remote id is already stored
	 * replaces that row instead of adding a duplicate.
	 */
	@Column(name = "remoteId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	@SerializedName("ID")
	private int remoteId;

	@Column(name = "name")
	@SerializedName("Name")
	private String name;

	@Column(name = "ImageUrl")
	@SerializedName("ColumnPic")
	private String imageUrl;

	@Column(name = "auditing")
	@SerializedName("Auditing")
	private int auditing;

    /**
     * Not a column, so it is filled only from JSON, by setChannels or lazily by getChannels.
     */
    @SerializedName("channels")
	private List<Channel> channels;

	/**
	 * Not mapped from JSON, and it holds Integer.MAX_VALUE until setOrderId stores another value.
	 */
	@Column(name = "order_id")
	private int orderId = Integer.MAX_VALUE;

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    /**
     * The first result is cached, so later calls return the same list, including a list that Gson
     * or setChannels supplied.
     */
    public List<Channel> getChannels() {
        if(channels == null)
            channels = getMany(Channel.class, "Category");

        return channels;
    }

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	/**
	 * True only when the JSON Auditing value is exactly 1; a value of 0, 2 or any other number
	 * reads as false.
	 */
	public boolean isAuditing() {
		return auditing == 1;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		Category category = (Category) o;

		return remoteId == category.remoteId;

	}

	@Override
	public String toString() {
		return "Category{" +
				"remoteId=" + remoteId +
				", name='" + name + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", auditing=" + auditing +
				'}';
	}
}
