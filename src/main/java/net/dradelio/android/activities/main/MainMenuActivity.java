/*
 * Main menu screen, reached only when logged in. It opens live TV, movies, other apps and
 * settings, and layers channel recents, search and live TV category fragments over itself.
 * onCreate redirects to InitActivity when there is no login. Otherwise it binds views, starts the
 * channel update service, and asks about news subscription while that preference is unset. Back
 * unwinds overlays in order: back stack entries first, then the categories fragment tracked by
 * liveTvCategoriesShown, then a double-press exit that applies only when this app is not the
 * preferred home activity. While resumed, a broadcast receiver refreshes the server line in
 * debugVersion.
 */
package net.dradelio.android.activities.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.activities.LiveTvActivity;
import net.dradelio.android.activities.LocaleActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.activities.movies.MovieCategoryActivity;
import net.dradelio.android.fragments.ChannelRecentsFragment;
import net.dradelio.android.fragments.ChannelSearchFragment;
import net.dradelio.android.fragments.main.ChannelHorizontalListFragment;
import net.dradelio.android.fragments.main.LiveTvCategoriesFragment;
import net.dradelio.android.listeners.ChannelSelectListener;
import net.dradelio.android.remake.RemakeEPGFragment;
import net.dradelio.android.services.ChannelUpdateService;

public class MainMenuActivity extends LocaleActivity implements ChannelSelectListener, ChannelHorizontalListFragment.ChannelListener, RemakeEPGFragment.ChannelButtonListener {

    public static final String TAG = MainMenuActivity.class.getSimpleName();
    @BindView(R.id.fj)
    ImageView agentLogo;

    @BindView(R.id.ib)
    View settings;

    @BindView(R.id.ak)
    View apps;

    @BindView(R.id.ca)
    TextView debugVersion;

    /**
     * Time of the previous root-level Back press, in milliseconds, used for the double-press exit.
     */
    long lastBackPressTime = 0;
    /**
     * Tracks the categories fragment, which is added without a back stack entry and so has to be
     * removed by hand.
     */
    boolean liveTvCategoriesShown = false;

    /**
     * Registered in onResume and unregistered in onPause, so the label updates only while the
     * screen is in front.
     */
    private BroadcastReceiver serverChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Server selectedServer = DbQueries.findSelectedServer();
            if (selectedServer != null) {
                // Shows the selected server's name and IP, or a no-server line when none is
                // selected.
                debugVersion.setText("StreamBox 2.5.9\n" + selectedServer.getName() + " - " + selectedServer.getIp());
            } else {
                debugVersion.setText("StreamBox 2.5.9\nNo server selected");
            }
        }
    };


    private void loadAgentLogo() {

        if (agentLogo != null) {
            // Requests the logo through a URI built with the login token, sized to the view's
            // maximum width and height; skipped when the view is not bound.
            ImageLoader.getInstance().displayImage(getApi().buildTokenUri("https://panel.provider-backend.example/app/agent.php?logo"), agentLogo, new ImageSize(agentLogo.getMaxWidth(), agentLogo.getMaxHeight()));
        }
    }


    private void hideLiveTvCategories() {
        Fragment categories = getSupportFragmentManager().findFragmentByTag("livetv_categories");
        getSupportFragmentManager().beginTransaction().remove(categories).commit();
        liveTvCategoriesShown = false;
    }

    @Override
    public void onRecentChannelsRequested() {
        // Adds the recents overlay on top of the menu with a back stack entry, so Back or a
        // channel pick removes it.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.t, R.anim.a0, R.anim.t, R.anim.a0)
                .add(R.id.fg, new ChannelRecentsFragment(), "search")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onChannelSelected(Channel channel) {
        // A null channel opens nothing but still closes the top overlay.
        if (channel != null) {
            Intent intent = new Intent(this, LiveTvActivity.class);
            intent.putExtra("extra_category", channel.getCategory().getRemoteId());
            intent.putExtra("extra_channel", channel.getRemoteId());
            startActivity(intent);
        }

        // Pops the recents or search overlay that reported the pick.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onChannelSelected(Channel channel, int channelIndex) {
        // This form opens the live screen without popping any overlay.
        Intent intent = new Intent(this, LiveTvActivity.class);
        intent.putExtra("extra_category", channel.getCategory().getRemoteId());
        intent.putExtra("extra_channel", channel.getRemoteId());
        startActivity(intent);
    }

    /**
     * The recents and search overlays report to their host as the EPG does; the menu plays
     * nothing itself, so a pick opens the live screen and playback needs no pausing.
     */
    @Override
    public void onChannelSelected(Channel channel, long startMillis) {
        onChannelSelected(channel);
    }

    @Override
    public void setPlaybackActive(boolean isActive) {
    }

    @Override
    public void onChannelSearchRequested(Channel channel) {
        // Scopes the search overlay to the given channel's category; it uses the same tag and
        // container as recents.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.t, R.anim.a0, R.anim.t, R.anim.a0)
                .add(R.id.fg, ChannelSearchFragment.newInstance(channel.getCategory()), "search")
                .addToBackStack(null)
                .commit();

    }

    @OnClick
    void onAppsClick() {
        Intent intent = new Intent(this, AppListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (liveTvCategoriesShown) {
            hideLiveTvCategories();
        } else {
            // When this app is the preferred home activity, Back at the root does nothing.
            if (!isDefaultLauncher()) {
                long time = Calendar.getInstance().getTimeInMillis();
                // Example: presses at 10,000 and 11,500 ms. The first finds 8,000 < 0 false and
                // only shows the hint; the second finds 9,500 < 10,000 true and finishes.
                if (time - 2000 < lastBackPressTime) {
                    super.onBackPressed();
                }
                lastBackPressTime = time;
                Toast.makeText(this, R.string.dy, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick
    void onConfigClick() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so no views are bound on this path.
        if (!getApi().isLoggedIn()) {
            Intent intent = new Intent(this, InitActivity.class);
            startActivityWithAnimation(intent, R.anim.o, R.anim.p);
            finish();
            return;
        }

        setContentView(R.layout.a5);
        ButterKnife.bind(this);

        // The system settings and app grid buttons appear only when this app is the preferred home
        // activity.
        if (!isDefaultLauncher()) {
            settings.setVisibility(View.GONE);
            apps.setVisibility(View.GONE);
        }

        // The server label stays hidden, though the receiver still sets its text.
        debugVersion.setVisibility(View.GONE);
        loadAgentLogo();

        // Starts a channel update each time the menu is created; InitActivity starts the same
        // service with true instead.
        ChannelUpdateService.start(this, false);

        // setup focus
        findViewById(R.id.f9).requestFocus();


        // Either button stores the choice and records it as an analytics user property; only the
        // positive button subscribes to the news messaging topic.
        if (getSettings().isSubscribeToNewsUnset()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.fv)
                    .setMessage(R.string.ft)
                    .setNegativeButton(R.string.ef, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getSettings().setSubscribeToNews(false);
                            FirebaseAnalytics.getInstance(MainMenuActivity.this).setUserProperty("subscribe", Boolean.toString(false));
                        }
                    }).setPositiveButton(R.string.h9, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                    getSettings().setSubscribeToNews(true);
                    FirebaseAnalytics.getInstance(MainMenuActivity.this).setUserProperty("subscribe", Boolean.toString(true));
                }
            }).show();
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, null);
    }

    @OnClick(R.id.f9)
    void onLiveTvClick() {
        // Menu mode 1 opens the live screen directly, as a long press does; otherwise the
        // categories panel is added only once, guarded by the flag.
        if (getSettings().getMenuMode() == 1) {
            onLiveTvLongClick();
        } else if (!liveTvCategoriesShown) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.dz, new LiveTvCategoriesFragment(), "livetv_categories")
                    .commit();
            liveTvCategoriesShown = true;
        }
    }

    @OnLongClick(R.id.f9)
    boolean onLiveTvLongClick() {
        Intent intent = new Intent(this, LiveTvActivity.class);
        startActivity(intent);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(serverChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(serverChangeReceiver, new IntentFilter("net.dradelio.android.action.SERVER_SELECTED"));
        // The mode may have changed in settings while the screen was away; in mode 1, a panel left
        // open is removed.
        if (getSettings().getMenuMode() == 1) {
            if (liveTvCategoriesShown) {
                hideLiveTvCategories();
            }
        }
    }

    @OnClick(R.id.ib)
    void onSettingsClick() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    @OnClick(R.id.kq)
    void onVodClick() {
        Intent intent = new Intent(this, MovieCategoryActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the package manager for preferred activities matching MAIN with the HOME category, and
     * returns true if any of them belongs to this package.
     */
    boolean isDefaultLauncher() {
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(intentFilter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();

        getPackageManager().getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
