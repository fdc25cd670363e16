// Stand-in for LocaleChanger (com.franmontiel.localechanger.LocaleChanger), which can't be had here.
// The chosen locale is kept in SharedPreferences; until one is chosen it is the supported locale of
// the system's language, else the first supported one. It becomes the JVM default and the
// application's configuration, and configureBaseContext gives an activity a context in it.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleChanger {
    private static Context appContext;
    private static List<Locale> supportedLocales;
    private static Locale locale;

    public static synchronized void initialize(Context context, List<Locale> supported) {
        appContext = context.getApplicationContext();
        supportedLocales = new ArrayList<>(supported);
        String saved = prefs().getString("locale", null);
        apply(saved != null ? Locale.forLanguageTag(saved) : systemMatch());
    }

    /** The base unchanged until initialize has run. */
    public static synchronized Context configureBaseContext(Context base) {
        if (locale == null) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    public static synchronized void setLocale(Locale newLocale) {
        prefs().edit().putString("locale", newLocale.toLanguageTag()).apply();
        apply(newLocale);
    }

    /** The locale in use (null before initialize); ActivityRecreationHelper compares activities with it. */
    public static synchronized Locale getLocale() {
        return locale;
    }

    private static Locale systemMatch() {
        String language = Locale.getDefault().getLanguage();
        for (Locale supported : supportedLocales) {
            if (supported.getLanguage().equals(language)) {
                return supported;
            }
        }
        return supportedLocales.get(0);
    }

    private static void apply(Locale newLocale) {
        locale = newLocale;
        Locale.setDefault(newLocale);
        Resources resources = appContext.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(newLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("LocaleChanger", Context.MODE_PRIVATE);
    }
}
