// Stand-in for Firebase Cloud Messaging's RemoteMessage, read from FCM's wire keys:
// google.message_id, google.sent_time, gcm.notification.{title,body,icon,click_action,link}; every
// other key (except google.*, gcm.*, from, collapse_key, message_type) is a data pair. Members under
// the names the app calls them: b() getMessageId, c() getSentTime; Notification a() getTitle,
// b() getBody, c() getIcon, d() getClickAction, e() getLink.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";

    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Notification getNotification() {
        for (String key : extras.keySet()) {
            if (key.startsWith(NOTIFICATION)) {
                return new Notification(extras);
            }
        }
        return null;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, value.toString());
            }
        }
        return data;
    }

    /** getMessageId */
    public String b() {
        String id = extras.getString("google.message_id");
        return id != null ? id : extras.getString("message_id");
    }

    /** getSentTime: milliseconds since the epoch, 0 when absent. */
    public long c() {
        Object sent = extras.get("google.sent_time");
        if (sent instanceof Number) {
            return ((Number) sent).longValue();
        }
        try {
            return sent != null ? Long.parseLong(sent.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static class Notification {
        private final Bundle extras;

        Notification(Bundle extras) {
            this.extras = extras;
        }

        /** getTitle */
        public String a() {
            return extras.getString(NOTIFICATION + "title");
        }

        /** getBody */
        public String b() {
            return extras.getString(NOTIFICATION + "body");
        }

        /** getIcon */
        public String c() {
            return extras.getString(NOTIFICATION + "icon");
        }

        /** getClickAction */
        public String d() {
            return extras.getString(NOTIFICATION + "click_action");
        }

        /** getLink */
        public Uri e() {
            String link = extras.getString(NOTIFICATION + "link");
            return link != null ? Uri.parse(link) : null;
        }
    }
}
