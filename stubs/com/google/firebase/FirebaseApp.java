// Stand-in for Firebase core (com.google.firebase.FirebaseApp): the app context the Firebase
// stand-ins work in. The real SDK is started from a ContentProvider merged into the manifest; this
// one takes the running Application from ActivityThread when first asked, and starts afresh when the
// process gets a new Application (each Robolectric test), so the Firebase singletons hang off it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        Context application = currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseApp: no running application", e);
        }
    }
}
