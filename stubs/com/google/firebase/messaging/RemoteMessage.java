// Stand-in for Firebase Cloud Messaging's RemoteMessage, read from FCM's wire keys:
// google.message_id, google.sent_time, gcm.notification.{title,body,icon,click_action,link}; every
// other key (except google.*, gcm.*, from, collapse_key, message_type) is a data pair.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /**
     * Notification fields are read only under this long prefix; FCM's RemoteMessage also reads
     * them under the shorter gcm.n. prefix.
     */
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

    public String getMessageId() {
        String id = extras.getString("google.message_id");
        return id != null ? id : extras.getString("message_id");
    }

    /** Milliseconds since the epoch, 0 when absent. */
    public long getSentTime() {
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

        public String getTitle() {
            return extras.getString(NOTIFICATION + "title");
        }

        public String getBody() {
            return extras.getString(NOTIFICATION + "body");
        }

        public String getIcon() {
            return extras.getString(NOTIFICATION + "icon");
        }

        public String getClickAction() {
            return extras.getString(NOTIFICATION + "click_action");
        }

        public Uri getLink() {
            String link = extras.getString(NOTIFICATION + "link");
            return link != null ? Uri.parse(link) : null;
        }
    }
}
