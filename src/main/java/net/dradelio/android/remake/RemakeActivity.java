package net.dradelio.android.remake;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.TokenListener;
import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.ChannelStatistics;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.daldatro.player.BandwidthListener;
import com.daldatro.player.ExoMediaPlayer;
import com.daldatro.player.MediaPlayerApi;
import com.daldatro.player.NativeMediaPlayer;
import com.daldatro.error.CodedException;
import com.daldatro.track.Track;

import java.util.ArrayList;
import java.util.List;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.activities.TubiControllerActivity;
import net.dradelio.android.activities.main.AppListActivity;
import net.dradelio.android.activities.main.InitActivity;
import net.dradelio.android.activities.movies.MovieCategoryActivity;
import net.dradelio.android.channels.ChannelComparator;
import net.dradelio.android.channels.ChannelFilters;
import net.dradelio.android.channels.ChannelPredicate;
import net.dradelio.android.channels.ExactCountryFilter;
import net.dradelio.android.fragments.ChannelButtonsFragment;
import net.dradelio.android.fragments.ChannelInfoFragment;
import net.dradelio.android.util.AnalyticsLogger;
import net.dradelio.android.util.ClockUpdater;

/**
 * Acts as the player's listener, the API's token listener, the channel buttons' listener and the
 * host that the side-panel fragments call back into.
 */
public class RemakeActivity extends BaseActivity implements MediaPlayerApi.PlayerListener, TokenListener,
        ChannelButtonsFragment.ChannelButtonListener, RemakeHostContract {

    private static final String TAG = "RemakeActivity";

    @BindView(R.id.a9) FrameLayout root;

    @BindView(R.id.j8) SurfaceView surfaceView;
    @BindView(R.id.al) AspectRatioFrameLayout aspectRatioFrameLayout;
    @BindView(R.id.ea) ImageView iconHD;
    @BindView(R.id.ih) View sideFragment;

    @BindView(R.id.ia) View selectedChannelRoot;
    @BindView(R.id.ji) TextView selectedChannelNumber;
    @BindView(R.id.jh) TextView selectedChannelName;

    @BindView(R.id.jl) TextView textHours;
    @BindView(R.id.jj) TextView textDate;
    @BindView(R.id.kc) View uiRoot;

    private ClockUpdater clockUpdater;
    private FirebaseAnalytics analytics;

    private ChannelInfoFragment infoFragment;
    private ChannelButtonsFragment buttonsFragment;

    private Preferences prefs;
    private ApiPresenter api;

    /**
     * Posted with a delay to hide an overlay; removing and re-posting a hider restarts its
     * countdown.
     */
    private VisibilityRunnable uiHider;
    private VisibilityRunnable channelInfoHider;

    /**
     * Null until startPlayer runs and again after releasePlayer, so code that touches it outside
     * startPlayer checks for null first.
     */
    private MediaPlayerApi player;
    /**
     * Read from preferences on each resume: 0 selects the native player, 1 the ExoPlayer-based
     * one, and any other value falls back to native.
     */
    private int playerType;
    /**
     * 0 means automatic: the ratio then follows each video size report instead of a fixed value.
     */
    private int aspectMode;

    private ChannelStatistics watchTracker;
    private Channel currentChannel;
    /**
     * Null means no filter is applied to channel lists.
     */
    private ChannelPredicate categoryFilter;

    private ChannelComparator sortOrder;

    /**
     * Counts player errors since the last ready state; automatic retries stop once it reaches 6.
     */
    private int errorCount = 0;

    /**
     * A single reusable instance, so removeCallbacks on it cancels whichever play request is still
     * pending; the URL must be set before the task is posted.
     */
    private class PlayUrlTask implements Runnable {

        private String url;

        private void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            // startPlayer does nothing if a player already exists, so changing channel reuses the
            // current player.
            startPlayer();
            player.play(url);
        }
    }

    /**
     * Created while the activity is constructed, so it posts to the looper of that thread; every
     * delayed hide, play and retry in this class runs through it.
     */
    private Handler handler = new Handler();
    private PlayUrlTask playUrlTask = new PlayUrlTask();

    /**
     * Replays whatever channel is current when it fires and does nothing if none has been chosen.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
        }
    };

    /**
     * While false, key presses no longer bring back the overlay.
     */
    private boolean playbackActive = true;

    /**
     * Clearing the field makes the next startPlayer build a new player, which is how a change of
     * player type takes effect.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Mode 0 and any value outside 1 to 3 leave the layout as it is; automatic mode is set later
     * by onVideoSizeChanged.
     */
    private void applyAspectRatio() {
        aspectMode = prefs.getPlayerRatio();
        switch (aspectMode) {
            case 1: // 4:3
                aspectRatioFrameLayout.setAspectRatio(1.3333334F);
                break;
            case 2: // 16:9
                aspectRatioFrameLayout.setAspectRatio(1.7777778F);
                break;
            case 3: // 21:9
                aspectRatioFrameLayout.setAspectRatio(2.3333333F);
                break;
        }
    }

    /**
     * Removing the pending hide before posting a new one means the overlay disappears 10 seconds
     * after the most recent activity, not after the first.
     */
    private void showUi() {
        uiRoot.setVisibility(View.VISIBLE);
        handler.removeCallbacks(uiHider);
        handler.postDelayed(uiHider, 10_000);
    }

    /**
     * Cancels the delayed hide and posts the hider to run on the next pass of the looper.
     */
    private void hideUiNow() {
        handler.removeCallbacks(uiHider);
        handler.post(uiHider);
    }

    /**
     * The player is prepared, attached to the surface and set to start as soon as it can before
     * any URL is given; the buttons fragment receives its statistics.
     */
    private void startPlayer() {
        if (player == null) {
            player = createPlayer();
            player.prepare();
            player.setVideoSurfaceView(surfaceView);
            player.setPlayWhenReady(true);
            player.setPlayerListener(this);
            player.setBandwidthListener(new BandwidthListener() {
                @Override
                public void onBandwidthSample(long bitsPerSecond) {
                    Log.i(TAG, "onBandwidthEstimate: " + bitsPerSecond + "mbps");
                }
            });
            player.setStatsListener(buttonsFragment);
        }
    }

    /**
     * Returns a new, unprepared player of the type chosen in playerType.
     */
    private MediaPlayerApi createPlayer() {
        MediaPlayerApi player;
        switch (playerType) {
            case 0:
                player = new NativeMediaPlayer(this, false);
                break;
            case 1:
                player = new ExoMediaPlayer(this, handler, false);
                break;
            default:
                Log.e("JTVQHDPlayer", "Player with id=" + playerType + " doesnt exist. Loading native player.");
                player = new NativeMediaPlayer(this, false);
                break;
        }
        return player;
    }

    /**
     * Replaces the side panel and puts the change on the back stack, so Back, or the Menu key that
     * clears the whole stack, returns to the previous panel.
     */
    private void showFragment(Fragment fragment, String tag) {
        showUi();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.w, R.anim.y, R.anim.v, R.anim.z)
                .replace(R.id.ih, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Builds the popup with item ids 0 to 7, skipping 2, which the click switch below matches. If
     * channel is null the caller must pass a category, because it is dereferenced below; if only
     * channel is given, its own category is used.
     */
    private void showChannelMenu(View view, Channel channel, Category category) {
        PopupMenu menu = new PopupMenu(this, view);
        Menu m = menu.getMenu();
        if (channel != null) {
            m.add(0, 0, 0, R.string.ae);
            if (category == null) {
                category = channel.getCategory();
            }
        }
        // Channels in an auditing category get no favourite toggle; the label shows the action
        // that the toggle would take.
        if (channel != null && !category.isAuditing()) {
            m.add(0, 1, 1, channel.isFavorite() ? R.string.cs : R.string.cr);
        }
        m.add(0, 3, 3, R.string.dh);
        // The filter entry appears only for the category whose remote id is -2.
        if (category.getRemoteId() == -2) {
            m.add(0, 4, 4, R.string.dg);
        }
        m.add(0, 5, 5, R.string.fe);
        m.add(0, 6, 6, R.string.fa);
        // The timeshift entry needs a positive timeshift value; zero or less hides it.
        if (channel != null && channel.getAvailableTimeshift() > 0) {
            m.add(0, 7, 7, R.string.g0);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids here match the ids given to m.add above; every branch consumes the click.
                switch (item.getItemId()) {
                    case 0:
                        playChannel(channel);
                        break;
                    case 1:
                        onFavoriteClicked(channel);
                        break;
                    case 3:
                        DialogHelper.showListDialog(RemakeActivity.this, getString(R.string.gs),
                                ChannelFilters.getSortOptions(RemakeActivity.this),
                                new DialogHelper.ItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // The choice lives on the activity. The broadcast tells listing
                                // fragments to re-read getSortOrder and getCategoryFilter.
                                sortOrder = ChannelFilters.createComparator(which);
                                sendBroadcast(FilterReceiver.createFilterIntent());
                            }
                        });
                        break;
                    case 4:
                        DialogHelper.showListDialog(RemakeActivity.this, getString(R.string.gr),
                                ChannelFilters.getFilterOptions(RemakeActivity.this),
                                new DialogHelper.ItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Choice 0 clears the filter at once; choice 1 opens a second list
                                // of countries before any filter is set.
                                switch (which) {
                                    case 0:
                                        categoryFilter = null;
                                        sendBroadcast(FilterReceiver.createFilterIntent());
                                        break;
                                    case 1:
                                        // Kept in a final local so that the nested listener turns
                                        // the chosen index back into the same country string that
                                        // was shown.
                                        final List<String> countries = DbQueries.getCountries();
                                        DialogHelper.showListDialog(RemakeActivity.this, getString(R.string.gq),
                                                countries.toArray(new String[0]), new DialogHelper.ItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(int which) {
                                                        // Replaces any earlier filter rather than combining
                                                        // with it.
                                                        categoryFilter = new ExactCountryFilter(countries.get(which));
                                                        sendBroadcast(FilterReceiver.createFilterIntent());
                                                    }
                                                });
                                        break;
                                }
                            }
                        });
                        break;
                    case 5:
                        showSearchDialog();
                        break;
                    case 6:
                        showRecents();
                        break;
                    case 7:
                        openTimeshift(channel);
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void showRecents() {
        showFragment(new RemakeRecentsFragment(), "recents");
    }

    @Override
    public void onCastRequested() {
        // Sends whatever channel is current, which is null if nothing has been played yet.
        startActivity(TubiControllerActivity.newLiveIntent(this, currentChannel));
    }

    @Override
    public void onChannelKeyNavigated() {
        sideFragment.requestFocus();
    }

    @Override
    public void onTrackSelected() {
        // Without a player nothing happens; with one or zero tracks only a toast is shown, since
        // there is no choice to make.
        if (player != null) {
            final List<Track> tracks = player.getTracks();
            if (tracks.size() <= 1) {
                Toast.makeText(this, "No tracks to select.", Toast.LENGTH_SHORT).show();
            } else {
                String[] items = new String[tracks.size()];
                for (int i = 0; i < tracks.size(); i++) {
                    items[i] = tracks.get(i).getName();
                }

                // Items were built in the same order as tracks, so the chosen index picks the
                // matching track.
                DialogHelper.showListDialog(this, "Tracks", items, new DialogHelper.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        player.selectTrack(tracks.get(which));
                    }
                });
            }
        }
    }

    @Override
    public void showMostWatched() {
        showFragment(new RemakeMostWatchedFragment(), "most_watched");
    }

    @Override
    public void showSearchDialog() {
        DialogHelper.showTextDialog(this, new DialogHelper.TextListener() {
            @Override
            public void onTextEntered(String text) {
                showFragment(SearchResultsFragment.newSearchInstance(text), "search");
            }
        });
    }

    @Override
    public ChannelComparator getSortOrder() {
        return sortOrder;
    }

    @Override
    public ChannelPredicate getCategoryFilter() {
        return categoryFilter;
    }

    @Override
    public Channel getCurrentChannel() {
        return currentChannel;
    }

    @Override
    public void onUserActivity() {
        showUi();
    }

    @Override
    public void showFavorites() {
        showFragment(new RemakeFavoritesFragment(), "favorites");
    }

    /**
     * In automatic mode the layout takes the stream's ratio, e.g. 1920x1080 gives 1920/1080 =
     * 1.777. The HD badge appears when the pixel count reaches 1280*720 = 921600: 1920x1080 =
     * 2073600 passes, 720x576 = 414720 does not. The badge is hidden again only by playChannel.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "Video size changed : " + width + " " + height);

        if (aspectMode == 0) {
            Log.d(TAG, "Aspect ratio set to auto. Changing aspect ratio of layout");
            aspectRatioFrameLayout.setAspectRatio(width / (float) height);
        }

        if ((width * height) >= (1280 * 720)) {
            Log.d(TAG, "onVideoSizeChanged: channel is HD");
            iconHD.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the number and name for 2 seconds; each new call restarts that countdown.
     */
    @Override
    public void showSelectedChannel(int filteredPosition, String channelName, int color) {
        selectedChannelNumber.setTextColor(color);
        selectedChannelNumber.setText(String.valueOf(filteredPosition));
        selectedChannelName.setText(channelName);
        selectedChannelRoot.setVisibility(View.VISIBLE);
        handler.removeCallbacks(channelInfoHider);
        handler.postDelayed(channelInfoHider, 2_000);
    }

    @Override
    public void showCategory(final Category category) {
        // Auditing categories open only after the PIN dialog is confirmed; other categories open
        // at once.
        if (category.isAuditing()) {
            DialogHelper.showPinDialog(this, getSettings(), new DialogHelper.ConfirmListener() {
                @Override
                public void onConfirm() {
                    showFragment(RemakeChannelsFragment.newInstance(category.getRemoteId()), "category");
                }
            });
        } else {
            showFragment(RemakeChannelsFragment.newInstance(category.getRemoteId()), "category");
        }
    }

    public void openTimeshift(Channel channel) {
        onTimeshiftClicked(channel);
    }

    /**
     * Opens the player activity with the live URL and a timeshift playlist URL built from the
     * channel's timeshift value, e.g. a value of 3600 gives the path index-3600-now.m3u8, plus the
     * offset to start from.
     */
    @Override
    public void onChannelSelected(Channel c, long offset) {
        startActivity(QHDPlayerActivity.newPlayerIntent(this, c.getStreamUrl(),
                api.buildStreamUrl(c.getStreamUrl(), "index-" + c.getAvailableTimeshift() + "-now.m3u8"),
                c.getAvailableTimeshift(), offset));
    }

    @Override
    public void showChannelOptions(Channel channel, Category category) {
        // Anchors the popup to the info fragment's view.
        showChannelMenu(infoFragment.getView(), channel, category);
    }

    /**
     * Ends the watch session and logs the error with the selected server and, for coded errors,
     * the code. Coded errors are never retried here; any other error schedules a replay in 2
     * seconds while the count is below 6. The count rises after the check, so errors 1 to 6 each
     * schedule a retry and the seventh does not, unless a ready state has reset it in between.
     */
    @Override
    public void onError(Exception error) {
        watchTracker.stopTracking(currentChannel);

        String serverId = api.getSelectedServer();
        String errorCode = null;
        if (error instanceof CodedException) {
            CodedException cError = (CodedException) error;
            errorCode = String.valueOf(cError.getErrorCode());
            if (cError.getErrorCode() == 403) { // Access denied.
                api.resetSession(this);
                api.login();
            }
        } else {
            if (errorCount < 6) {
                handler.postDelayed(retryRunnable, 2_000);
            }
        }

        AnalyticsLogger.logChannelError(analytics, currentChannel, serverId, errorCode);
        errorCount++;
        Log.e(TAG, "Player rrror counter: " + errorCount);
    }

    /**
     * Re-resolves the current channel's URL so it carries the new token and replays it after 1
     * second, replacing any play request still pending; the fragments and watch tracking are left
     * alone.
     */
    @Override
    public void onTokenChanged(String prevUrl) {
        if (currentChannel != null) {
            String url = api.resolveStreamUrl(currentChannel.getStreamUrl());
            handler.removeCallbacks(playUrlTask);
            playUrlTask.setUrl(url);
            handler.postDelayed(playUrlTask, 1_000);
        }
    }

    /**
     * Toggles and saves the flag locally first, then updates the button, sends the matching add or
     * remove request, and broadcasts so that lists showing the channel can refresh.
     */
    @Override
    public void onFavoriteClicked(Channel c) {
        if (c != null) {
            c.setFavorite(!c.isFavorite());
            c.save();
            buttonsFragment.setFavorite(c.isFavorite());
            if (c.isFavorite()) {
                api.addFavorite(c.getRemoteId());
            } else {
                api.removeFavorite(c.getRemoteId());
            }
            sendBroadcast(FavoriteChannelReceiver.createFavoriteIntent(c));
        }
    }

    /**
     * Unlike the channel menu, this accepts a timeshift value of zero; only a null channel or a
     * negative value is ignored.
     */
    @Override
    public void onTimeshiftClicked(Channel channel) {
        if (channel != null && channel.getAvailableTimeshift() >= 0) {
            startActivityWithAnimation(QHDPlayerActivity.newPlayerIntent(this, channel.getStreamUrl(),
                    api.buildStreamUrl(channel.getStreamUrl(), "index-" + channel.getAvailableTimeshift() + "-now.m3u8"),
                    channel.getAvailableTimeshift()), R.anim.o, R.anim.p);
        }
    }

    /**
     * Each state change first cancels any pending retry, so a scheduled retry fires only if the
     * player stays in that state. Buffering for 10 seconds without another change replays the
     * channel; reaching ready resets the error count.
     */
    @Override
    public void onPlayerStateChanged(int playbackState) {
        Log.d(TAG, "Player state: " + playbackState);
        handler.removeCallbacks(retryRunnable);
        switch (playbackState) {
            case 4: // ended
                // Assume early end of stream. Retry playing.
                Log.e(TAG, "Stream ended.");
                // An ended stream is retried only while the error count is below 6; the native
                // player gets a 2-second delay, any other player is replayed at once.
                if (currentChannel != null && errorCount < 6) {
                    if (player instanceof NativeMediaPlayer) {
                        handler.postDelayed(retryRunnable, 2_000);
                    } else {
                        playChannel(currentChannel);
                    }
                }
                // Runs whether or not a retry was scheduled.
                infoFragment.resetView();
                break;
            case 2: // buffering
                handler.postDelayed(retryRunnable, 10_000);
                break;
            case 3: // ready
                Log.d(TAG, "Player ready.");
                errorCount = 0;
                break;
        }
    }

    /**
     * Added over the root layout instead of replacing the side panel, and put on the back stack so
     * Back removes it.
     */
    @Override
    public void onEpgRequested(Channel c) {
        if (c != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.a9, RemakeEPGFragment.newInstance(c.getRemoteId(), c.getAvailableTimeshift()))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Shows the overlay, hides the HD badge until a video size report shows it again, and starts
     * playback 1 second later. Each call removes the pending play request, so of several channel
     * changes within a second only the last one plays.
     */
    @Override
    public void playChannel(final Channel c) {
        showUi();
        iconHD.setVisibility(View.GONE);

        AnalyticsLogger.logChannelSelected(analytics, c);

        buttonsFragment.bindChannel(c);

        // Closes the previous channel's watch session before starting a fresh one below.
        if (currentChannel != null) {
            watchTracker.cancelTracking(currentChannel);
        }
        currentChannel = c;

        // The resolved URL is what the player receives; the channel keeps its own stream URL for
        // later re-resolution.
        String url = api.resolveStreamUrl(c.getStreamUrl());
        handler.removeCallbacks(playUrlTask);
        playUrlTask.setUrl(url);
        handler.postDelayed(playUrlTask, 1_000);

        infoFragment.loadChannel(currentChannel);

        // Channels in auditing categories are not counted in watch statistics.
        if (!c.getCategory().isAuditing()) {
            watchTracker.startTracking(c);
        }
    }

    /**
     * Hides the overlay at once when playback goes inactive and shows it again when playback
     * becomes active.
     */
    @Override
    public void setPlaybackActive(boolean isActive) {
        playbackActive = isActive;
        if (isActive) {
            showUi();
        } else {
            hideUiNow();
        }
    }

    @Override
    public void showLiveTv() {
        showFragment(new RemakeCategoriesFragment(), "livetv");
    }

    @Override
    public void showMovies() {
        startActivity(new Intent(this, MovieCategoryActivity.class));
    }

    @Override
    public void showApps() {
        startActivity(new Intent(this, AppListActivity.class));
    }

    @Override
    public void showAppSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void showAndroidSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
    }

    @Override
    public void showAllChannels() {
        showFragment(new RemakeAllChannelsFragment(), "all_channels");
    }

    /**
     * When this app is not the preferred home screen, or the back stack still holds panels, Back
     * behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (!isDefaultHomeLauncher() || getSupportFragmentManager().getBackStackEntryCount() > 0) { // Back is disabled on the home screen.
            super.onBackPressed();
        }
    }

    /**
     * Without a login the activity hands over to the init screen and finishes, and none of the
     * views, fragments or fields below are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getApi().isLoggedIn()) {
            startActivityWithAnimation(new Intent(this, InitActivity.class), R.anim.o, R.anim.p);
            finish();
        } else {
            setContentView(R.layout.aa);
            ButterKnife.bind(this);

            // The overlay hider sets the overlay to GONE; the selected-channel hider is built with
            // only its view.
            uiHider = new VisibilityRunnable(uiRoot, View.GONE);
            channelInfoHider = new VisibilityRunnable(selectedChannelRoot);

            prefs = getSettings();
            api = getApi();
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, null, null);

            // The menu panel is not put on the back stack, so popping the whole stack returns to
            // it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ih, new RemakeMenuFragment(), "menu")
                    .commit();

            watchTracker = new ChannelStatistics();

            // The info and button fragments come from the layout and are found by id, unlike the
            // side-panel fragments.
            infoFragment = (ChannelInfoFragment) getSupportFragmentManager().findFragmentById(R.id.bk);
            buttonsFragment = (ChannelButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.bj);

            // The flag is set true in onStop and cleared here, so the last watched channel is
            // played again only if onStop ran after the previous launch.
            if (getSettings().getNormalExit()) {
                List<Channel> recentChannels = DbQueries.getRecentlyWatchedChannels(1);
                if (!recentChannels.isEmpty()) {
                    playChannel(recentChannels.get(0));
                }
                getSettings().setNormalExit(false);
            }

            clockUpdater = new ClockUpdater(textHours, textDate);

            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUi();
                }
            });

            // Either button stores a choice and records it as a user property; only the positive
            // answer subscribes to the news topic.
            if (getSettings().isSubscribeToNewsUnset()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.fv)
                        .setMessage(R.string.ft)
                        .setNegativeButton(R.string.ef, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getSettings().setSubscribeToNews(false);
                                FirebaseAnalytics.getInstance(RemakeActivity.this).setUserProperty("subscribe", Boolean.toString(false));
                            }
                        })
                        .setPositiveButton(R.string.h9, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FirebaseMessaging.getInstance().subscribeToTopic("news");
                                getSettings().setSubscribeToNews(true);
                                FirebaseAnalytics.getInstance(RemakeActivity.this).setUserProperty("subscribe", Boolean.toString(true));
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy: ");
        // Cleared so that no later retry or token change replays a channel for this instance.
        currentChannel = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key brings back the overlay while playback is active, including keys that are then
        // handled elsewhere.
        if (playbackActive) {
            showUi();
        }

        switch (keyCode) {
            // Popping until nothing is left returns the side panel to the menu fragment, which
            // sits outside the back stack.
            case KeyEvent.KEYCODE_MENU:
                // Pop the whole back stack.
                while (getSupportFragmentManager().popBackStackImmediate()) ;
                return true;
            case KeyEvent.KEYCODE_INFO:
                // Moves focus to the channel buttons and consumes the key.
                buttonsFragment.requestRootFocus();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");

        // Closes the watch session before the player may be released below.
        watchTracker.cancelTracking(currentChannel);

        clockUpdater.stop();
        selectedChannelRoot.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(channelInfoHider);
        handler.removeCallbacks(playUrlTask);
        handler.removeCallbacks(uiHider);
        // Token changes are ignored while paused; onResume registers the listener again.
        api.setTokenListener(null);

        // Up to API 23 the player and a pending retry are dropped when paused; later versions keep
        // them until onStop. The retry goes last, as a buffering player being released re-arms it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
            handler.removeCallbacks(retryRunnable);
        }

        // Lets the screen turn off again while the activity is not in the foreground.
        setKeepScreenOn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Comparing with the old value, e.g. 0 changed to 1 in settings, releases the current
        // player so the next play builds one of the new type.
        int oldPlayer = playerType;
        playerType = prefs.getPlayer();

        if (oldPlayer != playerType) {
            if (player != null) {
                releasePlayer();
            }
        }

        applyAspectRatio();

        clockUpdater.start();
        api.setTokenListener(this);

        // On these versions onPause released the player, so the current channel is replayed here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && currentChannel != null) {
            playChannel(currentChannel);
        }

        setKeepScreenOn(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On later versions the player was released in onStop, so playback resumes here instead of
        // in onResume.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");

        // Also drops any pending play request, so a channel change made just before stopping does
        // not start a player.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
            handler.removeCallbacks(retryRunnable);
            handler.removeCallbacks(playUrlTask);
        }

        // Marks a normal exit so that the next onCreate replays the last watched channel.
        getSettings().setNormalExit(true);
    }

    /**
     * Asks the package manager for preferred activities that match the MAIN action with the HOME
     * category and returns true if any belongs to this package. With no preferred home app set,
     * the list stays empty and the result is false.
     */
    boolean isDefaultHomeLauncher() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
