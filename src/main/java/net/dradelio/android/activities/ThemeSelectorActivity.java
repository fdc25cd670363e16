/*
 * Decides where the app goes after start or login. Without a login it opens InitActivity and
 * closes; otherwise it starts BindFirebaseWithUserService and opens the main screen chosen by the
 * stored theme. That screen is excluded from recents when this app is the preferred home app. The
 * activity always finishes itself, so it never remains in the back stack. Its accessor overrides
 * read the API and settings from QHDApplication.
 */
package net.dradelio.android.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.main.InitActivity;
import net.dradelio.android.activities.main.MainMenuActivity;
import net.dradelio.android.remake.RemakeActivity;
import net.dradelio.android.services.BindFirebaseWithUserService;

public class ThemeSelectorActivity extends BaseActivity {

    @Override
    public void startActivityWithAnimation(Intent intent, int inAnim, int outAnim) {
        // Starts the intent and applies the given enter and exit animations right after it.
        super.startActivity(intent);
        overridePendingTransition(inAnim, outAnim);
    }

    @Override
    public QHDApplication getApp() {
        return (QHDApplication) getApplication();
    }

    @Override
    public ApiPresenter getApi() {
        return getApp().getApi();
    }

    @Override
    public Preferences getSettings() {
        return getApp().getSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiPresenter api = getApi();
        // Without a login nothing below runs: the init screen opens and this activity finishes at
        // once.
        if (!api.isLoggedIn()) {
            startActivityWithAnimation(new Intent(this, InitActivity.class), R.anim.o, R.anim.p);
            finish();
            return;
        }
        // Every login (InitActivity's, LoginActivity's) ends here: the messaging token is now
        // tied to the logged-in user.
        BindFirebaseWithUserService.start(this);
        Intent intent;
        // Theme 0 opens RemakeActivity; any other value, for example 1, opens MainMenuActivity.
        switch (getSettings().getTheme()) {
            case 0:
                intent = new Intent(this, RemakeActivity.class);
                break;
            default:
                intent = new Intent(this, MainMenuActivity.class);
                break;
        }
        if (isDefaultLauncher())
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        finish();
    }


    /**
     * Builds a MAIN/HOME intent filter and asks PackageManager for the preferred activities that
     * match it. The result is true when any of them belongs to this package, and false when no
     * preferred home app is set or it belongs to another package.
     */
    boolean isDefaultLauncher() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        final List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);

        final String packageName = getPackageName();

        final List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (packageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
