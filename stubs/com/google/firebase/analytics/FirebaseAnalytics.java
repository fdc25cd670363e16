// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): user id, user
// properties, the current screen and logged events are recorded in memory, one recorder per
// application; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    private final Map<String, String> userProperties = new HashMap<>();
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private String userId;
    private String currentScreen;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    /** A null screen name stands for the activity's class, as in the real SDK. */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // screenClassOverride is ignored, and any thread may call this. The real SDK accepts this
        // call only on the main thread.
        currentScreen = screenName != null ? screenName : activity.getClass().getSimpleName();
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Any name and any params are kept. The real SDK drops events with invalid or reserved
        // names, such as names over 40 characters.
        events.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
        public static final String QUANTITY = "quantity";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SIGN_UP = "sign_up";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }
}
