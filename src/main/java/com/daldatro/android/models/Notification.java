/*
 * Push notification record that is both an ActiveAndroid row and an Android Parcelable, so it can
 * be stored and also passed between components inside an Intent. createIntent and fromIntent put
 * and take it under the same notification extra key. The Parcel constructor rebuilds an instance
 * by reading fields in exactly the order writeToParcel writes them. The data map travels as a
 * count followed by key and value pairs.
 */
package com.daldatro.android.models;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.HashMap;
import java.util.Map;

@Table(name = "Notification")
public class Notification extends Model implements Parcelable {
    /**
     * Saving a notification whose messageId is already stored replaces that row, so a repeated
     * delivery does not add a second one.
     */
    @Column(name = "messageId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private String messageId;

    @Column(name = "title")
    private String title;

    @Column(name = "body")
    private String body;

    @Column(name = "clickAction")
    private String clickAction;

    @Column(name = "url_link")
    private Uri urlLink;

    @Column(name = "icon")
    private String icon;

    @Column(name = "sentTime")
    private long sentTime;

    @Column(name = "receivedTime")
    private long receivedTime;

    @Column(name = "data")
    private Map<String, String> data;

    public Notification() {}

    /**
     * Reads must follow writeToParcel's order, because moving a field on one side shifts every
     * later value. The map is rebuilt as a fresh HashMap from the count and then that many key and
     * value pairs.
     */
    public Notification(Parcel in) {
        messageId = in.readString();
        title = in.readString();
        body = in.readString();
        clickAction = in.readString();
        urlLink = in.readParcelable(Uri.class.getClassLoader());
        icon = in.readString();
        sentTime = in.readLong();
        receivedTime = in.readLong();
        data = new HashMap<>();
        int dataMapSize = in.readInt();
        for(int i = 0; i< dataMapSize; i++) {
            data.put(in.readString(), in.readString());
        }
    }

    /**
     * The icon field is still null when it is checked, so this constructor always sets icon to an
     * empty string. Title, body, clickAction and link stay null.
     */
    public Notification(String messageId, long sentTime, long receivedTime, Map<String, String> data) {
        this.messageId = messageId;
        this.sentTime = sentTime;
        if(icon == null) icon = "";
        this.receivedTime = receivedTime;
        this.data = data;
    }

    public Notification(String messageId, String title, String body, String clickAction, Uri link, String icon, long sentTime, long receivedTime, Map<String, String> data) {
        this.messageId = messageId;
        this.title = title;
        this.body = body;
        this.clickAction = clickAction;
        this.urlLink = link;
        this.icon = icon;
        // A null icon is stored as an empty string, so getIcon does not return null for objects
        // built here.
        if(this.icon == null) this.icon = "";
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
        this.data = data;
    }

    /**
     * The action string becomes the Intent action, and the notification travels as a parcelable
     * extra under the key that fromIntent reads.
     */
    public static Intent createIntent(Notification notification, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("notification", notification);
        return intent;
    }

    /**
     * Returns null when the Intent carries no notification extra.
     */
    public static Notification fromIntent(Intent intent) {
        return intent.getParcelableExtra("notification");
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Uri getUrlLink() {
        return urlLink;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Required by Parcelable, and it rebuilds each instance through the Parcel constructor.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "messageId='" + messageId + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", clickAction='" + clickAction + '\'' +
                ", link=" + urlLink +
                ", icon='" + icon + '\'' +
                ", sentTime=" + sentTime +
                ", receivedTime=" + receivedTime +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(clickAction);
        dest.writeParcelable(urlLink, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(icon);
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        // The count goes first so the reader knows how many pairs follow. For data {a=1, b=2} the
        // parcel holds 2, then the keys and values in the map's iteration order. data must be
        // non-null when parceling.
        dest.writeInt(data.size());

        for(Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
