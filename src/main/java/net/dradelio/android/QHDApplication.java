/*
 * Sets up app-wide services once in onCreate: locale switching, the ActiveAndroid database, the
 * global image loader, the PayPal configuration, preferences, the API client and, optionally, the
 * cast SDK. Preferences and the API client are also created lazily by their getters, so other
 * components can get them from the application instance. All onCreate setup is skipped in the
 * LeakCanary analyzer process, so paypalConfig stays null there.
 */
package net.dradelio.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.utils.Preferences;
import com.memo.sdk.MemoTVCastSDK;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.squareup.leakcanary.LeakCanary;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import net.dradelio.android.services.ChannelUpdateService;
import net.dradelio.android.util.AppInitializer;

public class QHDApplication extends MultiDexApplication {

    public static final String TAG = QHDApplication.class.getSimpleName();

    /**
     * These languages are handed to LocaleChanger at startup.
     */
    public static Locale[] SUPPORTED_LOCALES = new Locale[] {
        new Locale("en"),
        new Locale("lt"),
        new Locale("ru"),
        new Locale("fr")
    };

    private PayPalConfiguration paypalConfig;
    private Preferences settings;

    private ApiPresenter api;

    /**
     * Initializes the global ImageLoader; the isInited guard makes repeated calls do nothing.
     */
    private void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            // Falls back to internal cache storage when getExternalCacheDir returns null, for
            // example when external storage is unavailable.
            File cacheDir = getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getCacheDir();
            }
            com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache diskCache;
            try {
                // 20971520 bytes is 20 MB; cached files are named by hash code.
                diskCache = new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator(), 20971520L);
            } catch (IOException e) {
                // If the cache cannot be opened, null is passed to the builder and the loader is
                // still initialized.
                diskCache = null;
            }
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .diskCache(diskCache)
                    .diskCacheFileCount(100)
                    .build();

            L.writeDebugLogs(false);
            L.writeLogs(false);

            ImageLoader.getInstance().init(config);
        }
    }

    private WifiManager getWifiManager() {
        return (android.net.wifi.WifiManager)getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns null when the cache cannot be created, so the API client may get no HTTP cache.
     */
    private okhttp3.Cache createHttpCache() {
        okhttp3.Cache cache = null;
        try {
            cache = new okhttp3.Cache(new File(getCacheDir(), "http-cache"), 10 * 1024 * 1024); // 10 MB
        } catch (Exception e) {
            Log.e(TAG, "getNetworkCache: Failed to create cache");
        }
        return cache;
    }

    /**
     * Created on the first call with the preferences, the Wi-Fi manager and a fresh HTTP cache,
     * then reused.
     */
    public ApiPresenter getApi() {
        if (this.api == null) {
            this.api = new ApiPresenter(
                getApplicationContext(), "https://panel.example", "ExampleTV 2.5.9",
                getSettings(),
                getWifiManager(),
                createHttpCache(),
                    false
            );
        }
        return this.api;
    }

    public Preferences getSettings() {
        if (this.settings == null) {
            this.settings = new Preferences(this);
        }
        return this.settings;
    }

    /**
     * Requires onCreate to have built the configuration first; until then getPayPalConfiguration
     * returns null.
     */
    public void configurePayPal(String locale) {
        getPayPalConfiguration()
            .b(locale);
    }

    public PayPalConfiguration getPayPalConfiguration() {
        return paypalConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate also runs in LeakCanary's analyzer process, so the setup below happens only
        // outside that process.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);

            com.franmontiel.localechanger.LocaleChanger.initialize(getApplicationContext(), Arrays.asList(SUPPORTED_LOCALES));

            // Uses the same configuration builder as DatabaseContentProvider.
            ActiveAndroid.initialize(DatabaseContentProvider.buildConfiguration(this));

            initImageLoader();

            // Create paypal configuration
            paypalConfig = new PayPalConfiguration()
                    .a("live")
                    .b(getString(R.string.ew))
                    .c("ExampleTV")
                    .a(Uri.parse("https://www.example.com/privacy"))
                    .b(Uri.parse("https://www.example.com/legal"))
                    .a(true);

            // Replaces any Preferences instance created lazily before this point.
            settings = new Preferences(this);
            api = getApi();

            // Cast SDK startup depends on a saved preference, which is why it comes after settings
            // are created.
            if (getSettings().getMemoCast()) {
                MemoTVCastSDK.init(this);
            }

            AppInitializer.init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the channel update service when the application terminates.
        final Intent updateService = new Intent(this, ChannelUpdateService.class);
        stopService(updateService);

        if (getSettings().getMemoCast()) {
            MemoTVCastSDK.exit();
        }
    }

}
