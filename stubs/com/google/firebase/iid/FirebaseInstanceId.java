// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): a random token made
// once per app install and kept in the app's SharedPreferences. When it is first made, the app's
// service for com.google.firebase.INSTANCE_ID_EVENT (its FirebaseInstanceIdService, if the manifest
// declares one) is started so that onTokenRefresh runs, as the real host does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public synchronized String getToken() {
        Context context = app.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] random = new byte[96];
            new SecureRandom().nextBytes(random);
            token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("token", token).commit();
            Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
            if (context.getPackageManager().resolveService(refresh, 0) != null) {
                context.startService(refresh);
            }
        }
        // Never null here. The real getToken returns null until the token is ready, so a caller's
        // null branch never runs with this stub.
        return token;
    }
}
