/*
 * Runs full-screen live TV playback. Categories come from DbQueries, with a favorites category and
 * an all-channels category appended, and the browsed category's channels fill a side list.
 * Choosing a channel goes through playChannel, which updates the selection state and calls
 * tuneChannel, which posts PlayChannelTask to the main handler to build the player if needed and
 * start the stream. Player callbacks (onPlayerStateChanged, onError, onTokenChanged) retune the
 * same channel through tuneChannel under a shared errorCount budget. A one-second HideTimerTask
 * counts down the overlay timeouts, and key, touch and fling input drive navigation and restart a
 * two-hour inactivity dialog. The player is released and rebuilt in onPause/onResume up to API 23
 * (M), and in onStop/onStart above it.
 */
package net.dradelio.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.R;
import net.dradelio.android.adapters.ChannelAdapter;
import net.dradelio.android.channels.ChannelFilters;
import net.dradelio.android.channels.ExactCountryFilter;
import net.dradelio.android.fragments.ChannelButtonsFragment;
import net.dradelio.android.fragments.ChannelInfoFragment;
import net.dradelio.android.fragments.ChannelRecentsFragment;
import net.dradelio.android.fragments.ChannelSearchFragment;
import net.dradelio.android.listeners.ChannelSelectListener;
import net.dradelio.android.remake.RemakeEPGFragment;
import net.dradelio.android.util.AnalyticsLogger;
import net.dradelio.android.util.CategoryFactory;
import net.dradelio.android.util.ChannelNumberInput;

public class LiveTvActivity extends BaseActivity implements GestureDetector.OnGestureListener, MediaPlayerApi.PlayerListener, TokenListener, ChannelSelectListener,
        ChannelButtonsFragment.ChannelButtonListener, RemakeEPGFragment.ChannelButtonListener {

    public static final String TAG = LiveTvActivity.class.getSimpleName();

    /**
     * Used for the full-surface cover image set in playChannel. The previous image stays until the
     * new one is ready (resetViewBeforeLoading false), then the new one fades in over 300 ms.
     * Images are cached on disk only.
     */
    public static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .resetViewBeforeLoading(false)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
            .build();
    /**
     * Same as imageOptions, except the view is reset before loading. The info bar's channel logo
     * therefore clears at once instead of showing the previous channel's logo while the new one
     * loads.
     */
    public static final DisplayImageOptions imageOptionsAlt = new DisplayImageOptions.Builder()
            .cloneFrom(imageOptions)
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .showImageOnLoading(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .build();
    /**
     * Read from settings.getPlayerRatio() in applyAspectRatio. Mode 0 lets onVideoSizeChanged set
     * the layout ratio from each stream; 1 to 3 pick fixed ratios.
     */
    private int aspectMode;
    private ChannelAdapter channelAdapter;
    /**
     * Chooses the implementation in createPlayer. It is re-read from settings before the retune in
     * onResume and onStart, so a changed setting applies the next time the player is rebuilt.
     */
    private int playerId;
    private ApiPresenter streamProvider;
    private Preferences settings;
    /**
     * Created by showDialogRunnable and cancelled by finishRunnable just before the activity
     * finishes.
     */
    private AlertDialog inactivityDialog;
    private FirebaseAnalytics analytics;
    private GestureDetectorCompat gestureDetector;
    private Timer timer;
    private HideTimerTask timerTask;
    private ChannelInfoFragment infoFragment;
    private ChannelButtonsFragment buttonsFragment;
    /**
     * Set by onKeyLongPress so the onKeyUp that ends the same press is swallowed once, instead of
     * also playing a channel or opening the list.
     */
    private boolean longPressHandled;
    /**
     * While true, onKeyDown routes keys to the focused info panel instead of channel navigation.
     * BACK, onChannelKeyNavigated and hideChannelInfo clear it.
     */
    private boolean infoFocused;
    /**
     * Collects digit keys for direct channel entry. Its maximum is reset to the adapter count
     * whenever list data or the filter changes.
     */
    private ChannelNumberInput numberInput;
    @BindView(R.id.aspectLayout)
    AspectRatioFrameLayout aspectRatioFrameLayout;
    @BindView(R.id.channelInfoRoot)
    View channelInfoRoot;
    @BindView(R.id.channels)
    ListView channelList;
    @BindView(R.id.channel_list_root)
    View channelListRoot;
    @BindView(R.id.image_channel)
    ImageView imageChannel;
    @BindView(R.id.loadingLayout)
    LinearLayout loadingLayout;
    @BindView(R.id.loadingProgress)
    ProgressBar loadingProgress;
    @BindView(R.id.loadingMessage)
    TextView loadingText;
    @BindView(R.id.locked)
    ImageView lockImage;
    @BindView(R.id.report_bug)
    FloatingActionButton reportBug;
    @BindView(R.id.surfaceHide)
    View surfaceHide;
    @BindView(R.id.surfaceHideImage)
    ImageView surfaceHideImage;
    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    @BindView(R.id.textCategoryTitle)
    TextView textCategoryTitle;
    @BindView(R.id.textChannelNumber)
    TextView textChannelNumber;
    @BindView(R.id.textChannelTitle)
    TextView textChannelTitle;
    @BindView(R.id.debug)
    TextView textDebug;
    @BindView(R.id.toolbarLayout)
    LinearLayout toolbar;
    private MediaPlayerApi player;
    /**
     * True when an auditing category is browsed in background mode. The list is then emptied and a
     * center press or a tap on the lock icon opens the PIN dialog instead of playing.
     */
    private boolean locked;
    /**
     * The playing channel. playChannel compares it by reference to decide whether a selection is a
     * new channel.
     */
    private Channel currentChannel;
    private TimerTask pendingTask;
    /**
     * Seconds left before HideTimerTask hides the info panel. 0 means no countdown is running;
     * showChannelInfo sets it to 5.
     */
    private int infoTimeout = 0;
    /**
     * Seconds left before HideTimerTask hides the channel list. Set to 10 on each show and each
     * scroll, and 0 once hidden; it does not count down while dialogShowing is true.
     */
    protected int channelListTimeout = 0;
    protected boolean channelListVisible = true;
    /**
     * Database categories followed by the favorites category at size()-2 and the all category at
     * size()-1. toggleFavorite depends on the favorites category sitting in that position.
     */
    protected List<Category> categories;
    /**
     * Consecutive playback failures. Reset when a new channel is played and when the player
     * reaches the ready state; onError keeps retrying while it is below 6.
     */
    private int errorCount = 0;
    /**
     * Row of the playing channel within its category's adapter list. Shown 1-based in the info bar
     * and saved as the last channel.
     */
    private int playingChannelIndex = 0;
    /**
     * Category currently shown in the list. It can differ from lastCategoryIndex (the playing
     * channel's category) while browsing, and hideChannelList switches back to that one. onDestroy
     * sets it to -1, which PlayChannelTask checks before saving settings.
     */
    private int categoryIndex = 0;
    private int lastCategoryIndex = 0;
    /**
     * Created during activity construction, so it posts to the main thread's looper; HideTimerTask
     * relies on it to move UI work off the Timer thread.
     */
    private Handler handler = new Handler();
    /**
     * A single reused instance, so removing it from the handler in onPause drops every pending
     * delayed tune. Each run plays whichever channel was set last through setChannel.
     */
    private PlayChannelTask playRunnable = new PlayChannelTask();
    /**
     * Fired by the 10-second buffering watchdog, but only while a player exists: a player released
     * in onPause or onStop is rebuilt by onResume or onStart. The tracking of the stalled attempt
     * is cancelled first, so tuneChannel starts a fresh one.
     */
    private Runnable retryRunnable = new Runnable() {
        public void run() {
            if (currentChannel != null && player != null) {
                channelTracker.cancelTracking(currentChannel);
                tuneChannel(currentChannel, false);
            }
        }
    };
    /**
     * Posted one minute after the inactivity dialog appears. It cancels the dialog and closes the
     * activity.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            inactivityDialog.cancel();
            finish();
        }
    };
    /**
     * Posted with a 7,200,000 ms (two-hour) delay in onResume, and removed and re-posted on every
     * key and touch event, so it fires only after two hours without input.
     */
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                inactivityDialog = new AlertDialog.Builder(LiveTvActivity.this)
                        .setTitle(R.string.gd)
                        .setMessage(R.string.dt)
                        .setPositiveButton(R.string.aa, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int item) {
                                // Removing the pending finish keeps the activity open; the dialog
                                // button dismisses the dialog itself.
                                handler.removeCallbacks(finishRunnable);
                            }
                        })
                        .show();
                // Close the activity after one minute unless the dialog is answered
                handler.postDelayed(finishRunnable, 60000L);
            } catch (WindowManager.BadTokenException ex) {
                // The activity window is no longer valid
            }
        }
    };
    /**
     * Timing per channel attempt: tracking starts in tuneChannel (non-auditing categories only),
     * stops on onError, and is cancelled on a channel change, on the buffering retry and in
     * onPause.
     */
    private ChannelStatistics channelTracker = new ChannelStatistics();
    /**
     * Registered in onResume and unregistered in onPause. Any broadcast reloads categories with
     * force false, so no saved category is restored and no channel is auto-started.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCategories(false);
        }
    };
    /**
     * True while the PIN dialog or the channel popup menu is open. HideTimerTask pauses the list
     * countdown so the list does not close behind them.
     */
    private boolean dialogShowing = false;
    /**
     * Set by setPlaybackActive. When false, every key handler defers to the default Activity
     * behaviour.
     */
    private boolean controlsEnabled = true;
    /**
     * PlayChannelTask stamps the start time. The first ready state stores the elapsed time and
     * zeroes the start, so a later buffering-to-ready transition does not overwrite it. For
     * example, a start at 1,000,000 ms and ready at 1,002,500 ms gives 2,500 ms.
     */
    private long playStartTime = 0L;
    private long playDuration = 0L;

    /**
     * Requires settings to be loaded, because the initial comparator combines option -1 with the
     * priority country; the sort dialog later passes its list position as the option instead.
     */
    private void setupChannelList() {
        channelAdapter = new ChannelAdapter(this);
        channelAdapter.setSortComparator(ChannelFilters.createPreferredComparator(-1, settings.getPriorityCountry()));
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Plays with categoryIndex, the category being browsed, which playChannel then
                // records as the playing category.
                playChannel(position, categoryIndex, channelAdapter.getChannel(position), false);
            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Channel channel = channelAdapter.getChannel(position);
                // Returning true consumes the long click, so the row's normal click (play) does
                // not fire as well.
                showChannelMenu(view, position, channel);
                return true;
            }
        });
        channelList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll restarts the ten-second countdown, so the list stays open while the
                // user moves through it.
                channelListTimeout = 10; // refresh the timeout
            }
        });
    }

    /**
     * Called on every onResume so a ratio changed in settings takes effect. 1 gives 4:3 (about
     * 1.333), 2 gives 16:9 (about 1.778), 3 gives 7:3 (about 2.333). Any other value leaves the
     * layout ratio untouched.
     */
    private void applyAspectRatio() {
        aspectMode = settings.getPlayerRatio();
        switch (aspectMode) {
            case 1:
                aspectRatioFrameLayout.setAspectRatio(4f / 3);
                break;
            case 2:
                aspectRatioFrameLayout.setAspectRatio(16f / 9);
                break;
            case 3:
                aspectRatioFrameLayout.setAspectRatio(7f / 3);
                break;
            default:
                break;
        }
    }

    private void updateCategoryTitle() {
        // Skips the update when the index is past the end, for example after categories shrink on
        // reload; the previous title stays until refreshCategory clamps the index.
        if (categoryIndex < categories.size()) {
            Category category = categories.get(categoryIndex);
            textCategoryTitle.setText(category.getName());
        }
    }

    /**
     * Wraps around: with 5 categories, index 4 goes to 0. Background loading (true) means an
     * auditing category shows as locked rather than listing its channels.
     */
    private void nextCategory() {
        if (categoryIndex == categories.size() - 1) {
            setCategory(0);
        } else {
            setCategory(categoryIndex + 1);
        }
        refreshCategory(false, true);
    }

    private void previousCategory() {
        // From the first category, this wraps to size()-1, which is the all-channels category.
        if (categoryIndex == 0) {
            setCategory(categories.size() - 1);
        } else {
            setCategory(categoryIndex - 1);
        }
        refreshCategory(false, true);
    }

    /**
     * Bound to the F2 key. With the list open, it toggles the highlighted row, skipping auditing
     * categories and the -1 position returned when nothing is selected. With the list closed, it
     * toggles the playing channel and refreshes the info bar.
     */
    private void selectCurrent() {
        if (channelListVisible) {
            int index = channelList.getSelectedItemPosition();
            Category category = categories.get(categoryIndex);
            if (index >= 0 && index < channelAdapter.getCount() && !category.isAuditing()) {
                toggleFavorite(channelAdapter.getChannel(index));
            }
        } else if (currentChannel != null) {
            toggleFavorite(currentChannel);
            updateChannelInfo(playingChannelIndex);
        }
    }

    /**
     * Asks for a numeric password. A correct entry unlocks the browsed category and loads its
     * channels without autoplay. dialogShowing stays true until the dialog is dismissed, which
     * holds the list open.
     */
    private void showPinDialog() {
        dialogShowing = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.go);
        builder.setMessage(R.string.ds);
        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The action id given here is KeyEvent.KEYCODE_ENTER (66); the editor listener set after
        // create compares against that same value.
        input.setImeActionLabel(getString(R.string.gv), KeyEvent.KEYCODE_ENTER);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        builder.setView(input);
        builder.setIcon(R.drawable.a6);
        builder.setPositiveButton(R.string.el, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The typed digits are hashed with Preferences.sha1 before comparing, so the match
                // is between the hash and settings.getPassword() as stored.
                String str = Preferences.sha1(input.getText().toString());
                String pwd = settings.getPassword();
                // A null stored password shows a different toast and leaves the category locked.
                if (pwd != null) {
                    if (pwd.equals(str)) {
                        locked = false;
                        lockImage.setVisibility(View.INVISIBLE);
                        loadChannels(false);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.bk, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LiveTvActivity.this, R.string.c2, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.ah, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        final AlertDialog alertDialog = builder.create();
        // Attached after create because it needs the built dialog's positive button. Pressing the
        // IME action with id 66 clicks that button, so the same check runs as for a tap.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Does nothing while a player exists; builds one only on first use and after releasePlayer.
     * The new player is prepared, attached to the surface and set to autoplay, with this activity
     * as the state and error listener and buttonsFragment as the stats listener. onCreate calls
     * it, and so does every PlayChannelTask run.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = createPlayer();
            player.prepare();
            player.setVideoSurfaceView(surfaceView);
            player.setPlayWhenReady(true);
            player.setPlayerListener(this);
            player.setBandwidthListener(new BandwidthListener() {
                @Override
                public void onBandwidthSample(long bitrateEstimate) {
                    Log.i(TAG, "onBandwidthEstimate: " + bitrateEstimate + "bps");
                }
            });
            player.setStatsListener(buttonsFragment);
        }
    }

    /**
     * Id 0 gives the native player and 1 the ExoPlayer-backed one, which gets the main handler.
     * Any other id is logged and falls back to native.
     */
    private MediaPlayerApi createPlayer() {
        switch (playerId) {
            case 0:
                return new NativeMediaPlayer(this, false);
            case 1:
                return new ExoMediaPlayer(this, handler, false);
            default:
                Log.e("JTVQHDPlayer", "Player with id=" + playerId + " doesnt exist. Loading native player.");
                return new NativeMediaPlayer(this, false);
        }
    }

    /**
     * Nulls the field so ensurePlayer builds a fresh player. retryRunnable and onTokenChanged test
     * for null, so neither retunes while the player is released.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Sets the overlay, its spinner and its message together. Final errors pass GONE for the
     * spinner; retries, login and tuning pass VISIBLE.
     */
    private void setLoading(int layoutVisibility, int progressVisibility, String message) {
        loadingLayout.setVisibility(layoutVisibility);
        loadingProgress.setVisibility(progressVisibility);
        loadingText.setText(message);
    }

    /**
     * Items are added conditionally, and their ids match the cases in the click switch. Play needs
     * a channel; favorite needs a channel in a non-auditing category; filter needs the category
     * with remote id -2; timeshift needs the playing channel with timeshift above zero. Sort,
     * search and recents are always present.
     */
    private void showChannelMenu(View view, final int index, final Channel channel) {
        PopupMenu popup = new PopupMenu(this, view);
        if (channel != null) {
            popup.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.ae);
        }
        if (categories.size() >= categoryIndex && categoryIndex < 0) {
            return;
        }
        Category category = categories.get(categoryIndex);
        if (channel != null && !category.isAuditing()) {
            popup.getMenu().add(Menu.NONE, 1, 1, channel.isFavorite() ? R.string.cs : R.string.cr);
        }
        popup.getMenu().add(Menu.NONE, 3, 3, R.string.dh);
        if (category.getRemoteId() == -2) {
            popup.getMenu().add(Menu.NONE, 4, 4, R.string.dg);
        }
        popup.getMenu().add(Menu.NONE, 5, 5, R.string.fe);
        popup.getMenu().add(Menu.NONE, 6, 6, R.string.fa);
        // equals is used here, while playChannel compares channels by reference.
        if (channel != null && channel.equals(currentChannel) && currentChannel.getAvailableTimeshift() > 0L) {
            popup.getMenu().add(Menu.NONE, 7, 7, R.string.g0);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 0: // play
                        playChannel(index, categoryIndex, channel, false);
                        break;
                    case 1: // fav
                        toggleFavorite(channel);
                        break;
                    case 3: // sort
                        DialogHelper.showListDialog(LiveTvActivity.this, getString(R.string.gs), ChannelFilters.getSortOptions(LiveTvActivity.this), new DialogHelper.ItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The sort dialog's list position is passed as the comparator
                                // option, together with the priority country from settings.
                                channelAdapter.setSortComparator(ChannelFilters.createPreferredComparator(position, settings.getPriorityCountry()));
                            }
                        });
                        break;
                    case 4: // filter
                        DialogHelper.showListDialog(LiveTvActivity.this, getString(R.string.gr), ChannelFilters.getFilterOptions(LiveTvActivity.this), new DialogHelper.ItemSelectedListener() {
                            @Override
                            public void onItemSelected(int selectedPosition) {
                                switch (selectedPosition) {
                                    case 0:
                                        // Position 0 clears the filter. The number-input maximum
                                        // follows the new visible count so digit entry stays
                                        // within the list.
                                        channelAdapter.setFilter(null);
                                        numberInput.setMaxNumber(channelAdapter.getCount());
                                        break;
                                    case 1:
                                        // Kept final so the nested callback can map the chosen
                                        // position back to its country string.
                                        final List<String> countries = DbQueries.getCountries();
                                        DialogHelper.showListDialog(LiveTvActivity.this, getString(R.string.gq), countries.toArray(new String[0]), new DialogHelper.ItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(int position) {
                                                channelAdapter.setFilter(new ExactCountryFilter(countries.get(position)));
                                                numberInput.setMaxNumber(channelAdapter.getCount());
                                            }
                                        });
                                        break;
                                }
                            }
                        });
                        break;
                    case 5: // search
                        showSearch(categories.get(categoryIndex));
                        break;
                    case 6: // recents
                        showRecents();
                        break;
                    case 7: // timeshift
                        startTimeshift(currentChannel);
                        break;
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                dialogShowing = false;
            }
        });
        popup.show();
        // Set after show, and cleared by the dismiss listener, so the list countdown pauses for
        // the whole time the menu is open.
        dialogShowing = true;
    }

    /**
     * Does nothing until the list view and adapter exist. The adapter gets the channels together
     * with the browsed category, and the number-input maximum is updated to match.
     */
    private void setChannels(List<Channel> channels) {
        if (channelList != null && channelAdapter != null) {
            channelAdapter.setData(channels, categories.get(categoryIndex));
            numberInput.setMaxNumber(channelAdapter.getCount());
        }
    }

    /**
     * force is passed on to loadChannels, where it allows autoplay. loadInBackground true is the
     * browsing case: an auditing category is emptied and locked until the PIN is entered. False,
     * used by playChannel and hideChannelList, loads any category directly. An index beyond the
     * end is clamped, for example 7 with 5 categories becomes 4; an empty list clears the adapter.
     */
    private void refreshCategory(boolean force, boolean loadInBackground) {
        updateCategoryTitle();
        if (categories.size() == 0) {
            channelAdapter.setData(null, null);
        } else {
            if (this.categoryIndex >= categories.size()) {
                this.categoryIndex = categories.size() - 1;
            }
            Category cat = categories.get(this.categoryIndex);
            if (cat.isAuditing() && loadInBackground) {
                lockImage.setVisibility(View.VISIBLE);
                channelAdapter.setData(null, null);
                this.locked = true;
            } else {
                lockImage.setVisibility(View.INVISIBLE);
                loadChannels(force);
                this.locked = false;
            }
            // Each refresh scrolls the list back to the adapter's playing position.
            scrollToChannel(channelAdapter.getPlayingPosition());
        }
    }

    /**
     * Wraps by one step only, which matches callers that move by ±1: with count 10, -1 becomes 9
     * and 10 becomes 0. Callers check that count is above zero first.
     */
    private int wrapIndex(int index, int count) {
        if (index < 0) {
            index = count - 1;
        }
        if (index >= count) {
            index = 0;
        }
        return index;
    }

    /**
     * Needs a non-null currentChannel. The number is shown 1-based, so row 0 displays "1".
     */
    private void updateChannelInfo(int channelIndex) {
        textChannelTitle.setText(currentChannel.getName());
        textChannelNumber.setText(String.valueOf(channelIndex + 1));
        buttonsFragment.bindChannel(currentChannel);
        ImageLoader.getInstance().displayImage(currentChannel.getImageUrl(), imageChannel, imageOptionsAlt);
    }

    /**
     * Flips and saves the flag locally, updates the favorite button, and adds or removes the
     * remote favorite by remote id. It then rebuilds the favorites category from the database and
     * refreshes whichever view shows the channel.
     */
    private void toggleFavorite(Channel channel) {
        if (channel != null) {
            channel.setFavorite(!channel.isFavorite());
            channel.save();
            buttonsFragment.setFavorite(channel.isFavorite());
            if (channel.isFavorite()) {
                streamProvider.addFavorite(channel.getRemoteId());
            } else {
                streamProvider.removeFavorite(channel.getRemoteId());
            }
            // Update the local category
            List<Channel> faveChannels = DbQueries.getFavoriteChannels();
            // Favorites is the second-to-last category because loadCategories appends it just
            // before the all category.
            Category favesCat = categories.get(categories.size() - 2);
            favesCat.setChannels(faveChannels);
            // When favorites is being browsed, the adapter is rebound to the new list; when the
            // channel's own category is shown, only the rows are redrawn.
            if (categoryIndex == categories.size() - 2) {
                // In favorites category
                channelAdapter.setData(faveChannels, favesCat);
            } else if (channel.getCategory().getRemoteId() == (categories.get(categoryIndex).getRemoteId())) {
                channelAdapter.notifyDataSetChanged();
            } else {
                // Update regular category cache for channel
                Category channelCategory = channel.getCategory();
                // Otherwise the channel's category object replaces the equal entry in categories,
                // so the cached list holds the instance whose channel was just changed.
                int index = categories.indexOf(channelCategory);
                if (index > -1) {
                    categories.set(index, channelCategory);
                }
            }
        }
    }

    /**
     * An index at or past the count falls back to row 0. The row is placed at half the list
     * height, for example 400 px down an 800 px list.
     */
    private void scrollToChannel(int index) {
        if (index >= channelAdapter.getCount()) {
            index = 0;
        }
        channelList.setSelectionFromTop(index, channelList.getHeight() / 2);
        channelList.computeScroll();
    }

    /**
     * Opens the player activity with the live URL, a built URL whose file name embeds the
     * available timeshift (3600 gives "index-3600-now.m3u8") and the timeshift value itself, using
     * custom enter and exit animations.
     */
    private void startTimeshift(Channel channel) {
        startActivityWithAnimation(QHDPlayerActivity.newPlayerIntent(this, channel.getStreamUrl(), streamProvider.buildStreamUrl(channel.getStreamUrl(), "index-" + channel.getAvailableTimeshift() + "-now.m3u8"), channel.getAvailableTimeshift()), R.anim.o, R.anim.p);
    }

    /**
     * Changes only the browsed category and the adapter's group; callers follow it with
     * refreshCategory to load the channels.
     */
    private void setCategory(int categoryIndex) {
        this.categoryIndex = categoryIndex;
        channelAdapter.setSelectedGroup(categoryIndex);
    }

    /**
     * true makes the surfaceHide cover INVISIBLE so video shows; this is called on the ready
     * state. false shows the cover with the channel image and is called at the start of every
     * play.
     */
    private void setSurfaceHidden(boolean hidden) {
        surfaceHide.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    protected void showRecents() {
        // Opens only when the back stack is empty, so at most one overlay fragment is shown; BACK
        // in onKeyDown pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.t, R.anim.a0, R.anim.t, R.anim.a0)
                    .add(R.id.f_, new ChannelRecentsFragment(), "recent")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onCastRequested() {
        startActivity(TubiControllerActivity.newLiveIntent(this, currentChannel));
    }

    @Override
    public void onChannelKeyNavigated() {
        // Returns focus to the surface so keys go back to channel navigation instead of the info
        // panel.
        infoFocused = false;
        surfaceView.requestFocus();
    }

    @Override
    public void onTrackSelected() {
        if (player != null) {
            final List<Track> tracks = player.getTracks();
            // A single track gives nothing to choose, so a toast is shown. The list is kept final
            // so the chosen position maps back to its track.
            if (tracks.size() > 1) {
                String[] items = new String[tracks.size()];
                for (int i = 0; i < tracks.size(); i++) {
                    items[i] = tracks.get(i).getName();
                }
                DialogHelper.showListDialog(this, "Tracks", items, new DialogHelper.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        player.selectTrack(tracks.get(position));
                    }
                });
            } else {
                Toast.makeText(this, "No tracks to select.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rows on screen are returned as the existing child: with first visible 20, index 23 gives
     * child 3. Other rows get a new view from the adapter that is not attached to the list, which
     * is used only as a popup anchor.
     */
    public View getChildViewAt(int index, ListView listview) {
        final int firstVisiblePos = listview.getFirstVisiblePosition();
        final int lastVisiblePos = firstVisiblePos + listview.getChildCount() - 1;
        return (index >= firstVisiblePos && index <= lastVisiblePos) ?
                listview.getChildAt(index - firstVisiblePos) :
                listview.getAdapter().getView(index, null, listview);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "Video size changed : " + width + " " + height);
        // Only auto mode follows the stream: 1280 by 720 gives a ratio of about 1.778.
        if (aspectMode == 0) {
            Log.d(TAG, "Aspect ratio set to auto. Changing aspect ratio of layout");
            aspectRatioFrameLayout.setAspectRatio(((float) width) / height);
        }
    }

    /**
     * A null category opens an unscoped search; otherwise the search is scoped to that category.
     */
    protected void showSearch(Category category) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.t, R.anim.a0, R.anim.t, R.anim.a0)
                    .add(R.id.f_, (category == null) ? new ChannelSearchFragment() : ChannelSearchFragment.newInstance(category), "search")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Called from the search and recents fragments. It finds the category's position by remote id,
     * then the channel's row in the order the adapter shows, and plays it with the one-second
     * delay. For example, the category at position 2 with the channel third after sorting gives
     * playChannel(2, 2, channel, true).
     */
    @Override
    public void onChannelSelected(Channel channel) {
        if (channel != null) {
            int categoryIndex = 0;
            int channelIndex = 0;
            Category category = channel.getCategory();
            // Find category and index to trigger search
            for (Category itCat : categories) {
                if (itCat.getRemoteId() == category.getRemoteId()) {
                    break;
                } else {
                    categoryIndex++;
                }
            }
            // If a category is currently sorted, the indices should reflect that
            List<Channel> channels;
            // With a comparator set, a sorted copy is searched so the index matches the adapter
            // row; the category's own list is left in its stored order.
            if (channelAdapter.getComparator() != null) {
                channels = new ArrayList<Channel>();
                channels.addAll(category.getChannels());
                Collections.sort(channels, channelAdapter.getComparator());
            } else {
                channels = category.getChannels();
            }
            // Find index of channel so we have a place to go back to
            for (Channel channelIt : channels) {
                if (channelIt.getRemoteId() == channel.getRemoteId()) {
                    break;
                } else {
                    channelIndex++;
                }
            }
            playChannel(channelIndex, categoryIndex, channel, true);
        }
        // The overlay fragment is popped even when the channel is null.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onChannelSelected(Channel channel, long millis) {
        // Starts timeshift playback at the given millisecond position, using the same URL scheme
        // as startTimeshift.
        startActivity(QHDPlayerActivity.newPlayerIntent(this, channel.getStreamUrl(), streamProvider.buildStreamUrl(channel.getStreamUrl(), "index-" + channel.getAvailableTimeshift() + "-now.m3u8"), channel.getAvailableTimeshift(), millis));
    }

    /**
     * Shows the spinner and posts the shared playRunnable for this channel. delayed true waits
     * 1000 ms; zapping, search picks and stream end use it. Tracking starts only when the browsed
     * category is not auditing.
     */
    public void tuneChannel(Channel channel, boolean delayed) {
        streamProvider.resolveStreamUrl(channel.getStreamUrl());
        reportBug.setVisibility(View.GONE);
        // Post the runnable to restart the player
        playRunnable.setChannel(channel);
        if (delayed) {
            handler.postDelayed(playRunnable, 1000);
        } else {
            handler.post(playRunnable);
        }
        setLoading(View.INVISIBLE, View.VISIBLE, "");
        // Only track channels outside locked categories
        if (!categories.get(categoryIndex).isAuditing()) {
            channelTracker.startTracking(channel);
        }
    }

    /**
     * A 403 CodedException shows a message and calls login; a new token reported to onTokenChanged
     * then retunes. Other coded errors show an error, clear the cover image and do not retry. Any
     * other exception retries after 5 s while errorCount is below 6. Because the counter is
     * incremented at the end, the first error sees 0.
     */
    @Override
    public void onError(Exception e) {
        channelTracker.stopTracking(currentChannel);
        String server = streamProvider.getSelectedServer();
        String errorCode = null;
        if (e instanceof CodedException) {
            CodedException error = ((CodedException) e);
            errorCode = String.valueOf(error.getErrorCode());
            if (error.getErrorCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                setLoading(View.VISIBLE, View.VISIBLE, getString(R.string.ca));
                streamProvider.login();
            } else {
                setLoading(View.VISIBLE, View.GONE, getString(R.string.bp));
                ImageLoader.getInstance().cancelDisplayTask(surfaceHideImage);
                surfaceHideImage.setImageResource(android.R.color.transparent);
            }
        } else {
            // Errors one to six see counts 0 to 5, so each schedules a retry; the seventh sees 6
            // and does not.
            if (errorCount < 6) {
                // Retry automatically
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (currentChannel != null && player != null) {
                            tuneChannel(currentChannel, false);
                        }
                    }
                }, 5000);
            }
            if (errorCount == 2) {
                // Show a notice once the error repeats on the third try
                setLoading(View.VISIBLE, View.VISIBLE, getString(R.string.d6));
            }
            // Reached on the seventh consecutive error: it reports the exception once and shows
            // the final message with no spinner.
            if (errorCount == 6) {
                FirebaseCrash.report(e);
                setLoading(View.VISIBLE, View.GONE, getString(R.string.bq));
            }
        }
        // Stops a cover-image load still in progress while the cover is showing.
        if (surfaceHide.getVisibility() == View.VISIBLE) {
            ImageLoader.getInstance().cancelDisplayTask(surfaceHideImage);
        }
        // errorCode stays null for exceptions that are not CodedException.
        AnalyticsLogger.logChannelError(analytics, currentChannel, server, errorCode);
        errorCount++;
        Log.e(TAG, "Player rrror counter: " + errorCount);
    }

    /**
     * A new session token retunes the current channel, but only while a player exists.
     */
    @Override
    public void onTokenChanged(String message) {
        if (player != null && currentChannel != null) {
            tuneChannel(currentChannel, false);
        }
    }

    /**
     * When the same Channel object is already playing, only the analytics and report-button steps
     * run and it returns false; number entry uses that result. Otherwise the old tracking is
     * cancelled first, the new channel becomes current and its category becomes the playing
     * category, and the stream is tuned. It then resets errorCount and returns true.
     */
    public boolean playChannel(int position, int selectedCategory, Channel channel, boolean delayed) {
        AnalyticsLogger.logChannelSelected(analytics, channel);
        reportBug.setVisibility(View.GONE);
        if (currentChannel != channel) {
            if (currentChannel != null) {
                channelTracker.cancelTracking(currentChannel);
            }
            // The cover shows the new channel's image until the player reports ready.
            ImageLoader.getInstance().displayImage(channel.getImageUrl(), surfaceHideImage, imageOptions);
            lastCategoryIndex = selectedCategory;
            currentChannel = channel;
            playingChannelIndex = position;
            setCategory(selectedCategory);
            // false loads the category directly, so the category of a channel being played is not
            // locked again.
            refreshCategory(false, false);
            channelAdapter.setCurrentGroup(lastCategoryIndex);
            infoFragment.loadChannel(currentChannel);
            tuneChannel(currentChannel, delayed);
            showChannelInfo(false);
            errorCount = 0;
            setChannelIndex(playingChannelIndex);
            updateChannelInfo(playingChannelIndex);
            setLoading(View.INVISIBLE, View.VISIBLE, "");
            return true;
        }
        return false;
    }

    /**
     * Acts on currentChannel rather than the argument, then refreshes the info bar.
     */
    @Override
    public void onFavoriteClicked(Channel channel) {
        toggleFavorite(currentChannel);
        updateChannelInfo(playingChannelIndex);
    }

    /**
     * Moves the highlight without playing anything; invalidateViews redraws the rows so the marker
     * moves.
     */
    public void selectChannel(int index) {
        channelAdapter.setPlayingPosition(index);
        scrollToChannel(index);
        channelList.invalidateViews();
    }

    @Override
    public void onTimeshiftClicked(Channel channel) {
        Log.d(TAG, "onTimeshiftPressed: " + channel);
        // Zero passes this check, while the popup menu offers timeshift only above zero.
        if (channel != null && channel.getAvailableTimeshift() >= 0) {
            startTimeshift(channel);
        }
    }

    /**
     * Skipped in multi-window mode on N and later. focus true moves focus to the panel, so
     * onKeyDown routes keys there. The five-second countdown restarts on every call.
     */
    public void showChannelInfo(boolean focus) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode()) {
            channelInfoRoot.setVisibility(View.VISIBLE);
            if (focus) {
                channelInfoRoot.requestFocus();
                infoFocused = true;
            }
            infoTimeout = 5;
            surfaceView.invalidate();
        }
    }

    @Override
    public void onPlayerStateChanged(int state) {
        Log.d(TAG, "Player state: " + state);
        // Each state change first drops any pending watchdog, so only the latest buffering period
        // is timed; ten seconds of buffering triggers retryRunnable.
        handler.removeCallbacks(retryRunnable);
        switch (state) {
            case 2: // buffering
                handler.postDelayed(retryRunnable, 10000L);
                break;
            case 3: // ready
                Log.d(TAG, "Player ready.");
                setSurfaceHidden(true);
                // Reaching ready resets the retry budget that onError counts against.
                errorCount = 0; // if player resumes from buffering, stop the error count
                if (playStartTime > 0L) {
                    // When player reports start of play, record duration
                    playDuration = Calendar.getInstance().getTimeInMillis() - playStartTime;
                    // Reset start time
                    playStartTime = 0L;
                }
                break;
            case 4: // ended
                Log.e(TAG, "Stream ended.");
                // A stream that ends is retuned after a one-second delay while errors stay under
                // six, the same cap onError uses.
                if (currentChannel != null && errorCount < 6) {
                    tuneChannel(currentChannel, true);
                }
                infoFragment.resetView();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the selected position as well as the playing position, then scrolls to the row.
     */
    public void setChannelIndex(int index) {
        channelAdapter.setSelectedPosition(index);
        selectChannel(index);
    }

    /**
     * Unlike search and recents, this is added without a tag and without checking that the back
     * stack is empty.
     */
    @Override
    public void onEpgRequested(Channel channel) {
        if (channel != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.t, R.anim.a0, R.anim.t, R.anim.a0)
                    .add(R.id.f_, RemakeEPGFragment.newInstance(channel.getRemoteId(), channel.getAvailableTimeshift()))
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Always binds the browsed category's channels. force also autoplays: the shortcut extra
     * "extra_channel" is mapped from a remote id to a row, otherwise the saved last channel index
     * is used. For example, channels [A id 10, B id 42] with extra 42 give row 1. An in-range row
     * is played, the list is hidden and the info is shown.
     */
    protected void loadChannels(boolean force) {
        List<Channel> channels = categories.get(categoryIndex).getChannels();
        setChannels(channels);
        // Autoselect channel if necessary
        if (force) {
            // Check if we came here from a shortcut
            int remoteId = getIntent().getIntExtra("extra_channel", -1);
            int lastChannel;
            if (remoteId != -1) {
                // Used as an index when no channel has this id
                lastChannel = remoteId;
                // Find the channel
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getRemoteId() == remoteId) {
                        lastChannel = i;
                        break;
                    }
                }
            } else {
                lastChannel = settings.getLastChannel();
            }
            if (lastChannel > -1 && lastChannel < channels.size()) {
                playChannel(lastChannel, categoryIndex, channels.get(lastChannel), false);
                hideChannelList();
                showChannelInfo(false);
            }
        }
    }

    /**
     * With 3 database categories, the list becomes 5, with favorites at 3 and all at 4; an empty
     * database shows the settings prompt and still gets the two. "extra_category" is mapped like
     * "extra_channel". force false drops the saved index, so the current categoryIndex stays,
     * clamped by refreshCategory, and there is no autoplay.
     */
    protected void loadCategories(boolean force) {
        categories = DbQueries.getCategories(false);
        if (categories.size() == 0) {
            DialogHelper.showSettingsPrompt(this);
        }
        categories.add(CategoryFactory.createFavoritesCategory(this));
        categories.add(CategoryFactory.createAllCategory(this));
        int lastCategoryId;
        // Check if we came here from a shortcut
        int remoteId = getIntent().getIntExtra("extra_category", -1);
        if (remoteId != -1) {
            // Used as an index when no category has this id
            lastCategoryId = remoteId;
            // Find the category
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getRemoteId() == remoteId) {
                    lastCategoryId = i;
                    break;
                }
            }
        } else {
            lastCategoryId = settings.getLastCategory();
        }
        if (force && lastCategoryId > -1 && lastCategoryId < categories.size()) {
            setCategory(lastCategoryId);
        } else {
            lastCategoryId = -1;
        }
        updateCategoryTitle();
        refreshCategory(lastCategoryId != -1, true);
    }

    /**
     * false hides both overlays, and every key handler then uses default handling.
     */
    @Override
    public void setPlaybackActive(boolean active) {
        controlsEnabled = active;
        if (!active) {
            hideChannelInfo();
            hideChannelList();
        }
    }

    @OnClick(R.id.btnSettings)
    public void goToSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @OnClick(R.id.buttonLeft)
    public void onClickLeft() {
        previousCategory();
        showChannelList();
    }

    @OnClick(R.id.buttonRight)
    public void onClickRight() {
        nextCategory();
        showChannelList();
    }

    /**
     * Views are bound before the fragments are looked up. Settings are read before
     * setupChannelList needs them. numberInput exists before loadCategories, because setChannels
     * updates it. ensurePlayer runs before loadCategories(true), which may autoplay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        ButterKnife.bind(this);
        infoFragment = (ChannelInfoFragment) getSupportFragmentManager().findFragmentById(R.id.bk);
        buttonsFragment = (ChannelButtonsFragment) getSupportFragmentManager().findFragmentById(R.id.bj);
        gestureDetector = new GestureDetectorCompat(this, this);
        streamProvider = getApi();
        settings = getSettings();
        playerId = settings.getPlayer();
        textDebug.setVisibility(View.GONE);
        aspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Starts with a maximum of 0 until setChannels supplies the real count.
        numberInput = new ChannelNumberInput(0);
        numberInput.setListener(new ChannelNumberInput.Listener() {
            @Override
            public void onCommit(int number) {
                // The committed number is used as a row index. With 10 rows, 10 or more puts the
                // playing channel's number back; 4 plays row 4. If that row is already playing,
                // playChannel returns false and the display shows 5.
                if (lastCategoryIndex >= 0 && lastCategoryIndex < categories.size()) {
                    Category category = categories.get(lastCategoryIndex);
                    textChannelNumber.setTextColor(Color.WHITE);
                    if (category != null && channelAdapter != null) {
                        if (channelAdapter.getCount() <= number) {
                            textChannelNumber.setText(String.valueOf(playingChannelIndex + 1));
                        } else {
                            if (!playChannel(number, lastCategoryIndex, channelAdapter.getChannel(number), false)) {
                                textChannelNumber.setText(String.valueOf(number + 1));
                            }
                        }
                    }
                }
            }

            @Override
            public void onChange(int number) {
                Log.d(TAG, "Number input: " + number);
                textChannelNumber.setText(String.valueOf(number));
                // The highlight colour marks a number being typed; onCommit sets it back to white.
                textChannelNumber.setTextColor(ContextCompat.getColor(LiveTvActivity.this, R.color.ag));
                showChannelInfo(false);
            }
        });
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, null, null);
        // Lets the invalidate() calls made after each overlay change lead to a draw pass on the
        // surface view.
        surfaceView.setWillNotDraw(false);
        // Set up channel list view
        setupChannelList();
        ensurePlayer();
        hideChannelInfo();
        loadCategories(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        currentChannel = null;
        // -1 makes any pending PlayChannelTask skip saving the last category and channel.
        categoryIndex = -1;
        timer.cancel();
        timer = null;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * The threshold is 200 px/s. When vertical speed dominates, down hides the info and up shows
     * it. Horizontal flings show the list (right) or hide it (left). In multi-window, vertical
     * flings fall through to the horizontal branch and horizontal ones zap: right plays the
     * previous channel, left the next. For example, vx -500 with vy 100 hides the list.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float vx, float vy) {
        boolean handled = false;
        boolean multiwindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode(); // vertical gestures are disabled in split screen
        if (Math.abs(vy) > Math.abs(vx) && !multiwindow) {
            if (vy > 200) {
                hideChannelInfo();
                handled = true;
            } else if (vy < -200) {
                showChannelInfo(false);
                handled = true;
            }
        } else {
            if (vx > 200) {
                if (multiwindow) {
                    previousChannel();
                } else {
                    showChannelList();
                }
                handled = true;
            } else if (vx < -200) {
                if (multiwindow) {
                    nextChannel();
                } else {
                    hideChannelList();
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Every key restarts the two-hour inactivity timer. Disabled controls use default handling. A
     * focused info panel takes BACK to close it; other keys keep it shown and use default
     * handling. Otherwise digits go to numberInput first, and only unconsumed keys reach the
     * navigation below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        handler.removeCallbacks(showDialogRunnable);
        handler.postDelayed(showDialogRunnable, 7200000L);
        if (!controlsEnabled) {
            handled = super.onKeyDown(keyCode, event);
        } else if (infoFocused) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideChannelInfo();
            } else {
                showChannelInfo(false);
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            Log.d(TAG, "onKeyDown: " + keyCode);
            if (!numberInput.onKeyEvent(event)) {
                if (keyCode == KeyEvent.KEYCODE_F2) {
                    selectCurrent();
                    handled = super.onKeyDown(keyCode, event);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Left and right change category only when no number is being typed, but the
                    // list opens either way.
                    if (numberInput.getNumber() == 0) {
                        nextCategory();
                    }
                    showChannelList();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (numberInput.getNumber() == 0) {
                        previousCategory();
                    }
                    showChannelList();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // With the list open, up and down move the highlight; with it closed they zap,
                    // and up plays the next channel while down plays the previous one.
                    if (channelListVisible) {
                        previousChannel();
                        showChannelList();
                    } else {
                        nextChannel();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (channelListVisible) {
                        nextChannel();
                        showChannelList();
                    } else {
                        previousChannel();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Tracking the press lets the framework deliver onKeyLongPress; a short press
                    // is resolved in onKeyUp.
                    event.startTracking();
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // BACK first closes an overlay fragment, then the list, and only then falls to
                    // default handling.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        return super.onKeyDown(keyCode, event);
                    } else if (channelListVisible) {
                        hideChannelList();
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SETTINGS) {
                    startActivity(new Intent(this, SettingsActivity.class));
                } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    onSearchClick();
                } else if (keyCode == KeyEvent.KEYCODE_INFO) {
                    showChannelInfo(true);
                    handled = super.onKeyDown(keyCode, event);
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
            }
        }
        return handled;
    }

    /**
     * A long center or enter press with the list open shows the PIN dialog when locked, or else
     * the channel menu. The menu is anchored at the highlighted row, or at the category title when
     * the list is empty or the position is past its end. With the list closed, the info panel is
     * shown with focus.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (!controlsEnabled) {
            handled = super.onKeyLongPress(keyCode, event);
        } else {
            longPressHandled = true;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (channelListVisible) {
                    if (locked) {
                        showPinDialog();
                    } else {
                        View anchor;
                        int index = channelAdapter.getPlayingPosition();
                        Channel channel = null;
                        if (channelAdapter.getCount() == 0 || index >= channelAdapter.getCount()) {
                            // Group view
                            anchor = textCategoryTitle;
                        } else {
                            anchor = getChildViewAt(index, channelList);
                            channel = channelAdapter.getChannel(index);
                        }
                        showChannelMenu(anchor, index, channel);
                    }
                } else {
                    showChannelInfo(true);
                }
            } else {
                handled = super.onKeyLongPress(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * The key-up after a handled long press is consumed once. A short tracked center or enter
     * press plays the highlighted channel and hides the list; with the list closed, it opens the
     * list.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (!controlsEnabled) {
            handled = super.onKeyUp(keyCode, event);
        } else if (longPressHandled) {
            longPressHandled = false;
        } else if (event.isTracking() && !event.isLongPress() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (channelListVisible) {
                if (locked) {
                    showPinDialog();
                } else {
                    int index = channelAdapter.getPlayingPosition();
                    Channel channel = channelAdapter.getChannel(index);
                    if (channel != null) {
                        setChannelIndex(index);
                        playChannel(index, categoryIndex, channel, false);
                        hideChannelList();
                    }
                }
            } else {
                showChannelList();
            }
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @OnClick(R.id.locked)
    public void onLockClick() {
        if (locked) {
            showPinDialog();
        }
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        showChannelInfo(true);
    }

    /**
     * Pending tunes and the inactivity dialog are cancelled. Up to M the player is released here
     * and rebuilt after onResume; above M that happens in onStop and onStart. The last category
     * and channel are saved only when a channel was playing, and clearing the token listener stops
     * token changes from retuning while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(showDialogRunnable);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        restoreSystemUi();
        unregisterReceiver(networkReceiver);
        if (currentChannel != null) {
            settings.setLastCategory(lastCategoryIndex);
            settings.setLastChannel(playingChannelIndex);
        }
        streamProvider.setTokenListener(null);
        channelTracker.cancelTracking(currentChannel);
    }

    @OnClick(R.id.btnRecents)
    public void onRecentsClick() {
        showRecents();
    }

    @OnClick(R.id.report_bug)
    public void onReportBug() {
    }

    /**
     * Re-applies the aspect ratio and restarts the inactivity timer and the one-second overlay
     * timer. Up to M it retunes the current channel, which rebuilds the released player through
     * PlayChannelTask.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyAspectRatio();
        handler.postDelayed(showDialogRunnable, 7200000L);
        if (currentChannel != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            playerId = settings.getPlayer();
            tuneChannel(currentChannel, false);
        }
        registerChannelReceiver(networkReceiver);
        setImmersiveMode();
        startTimer();
        streamProvider.setTokenListener(this);
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
        return false;
    }

    @OnClick(R.id.btnSearch)
    public void onSearchClick() {
        openSearch();
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // A tap toggles the channel list.
        if (channelListVisible) {
            hideChannelList();
        } else {
            showChannelList();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Above M the player was released in onStop, so this retune rebuilds it with the player id
        // currently in settings.
        if (currentChannel != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            playerId = settings.getPlayer();
            tuneChannel(currentChannel, false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Every touch restarts the two-hour inactivity timer. The gesture detector sees the event only
     * when the default handling does not consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        handler.removeCallbacks(showDialogRunnable);
        handler.postDelayed(showDialogRunnable, 7200000L);
        return super.onTouchEvent(motionEvent) ? true :
                gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Slides the list 50 px left and fades it out over 200 ms, then removes it and shows the logo.
     * Zeroing the timeout stops the countdown. The browsed category snaps back to the playing
     * channel's and is reloaded without the auditing lock.
     */
    public void hideChannelList() {
        channelListVisible = false;
        channelListTimeout = 0;
        channelListRoot.animate()
                .setDuration(200)
                .translationX(-50)
                .alpha(0.0f)
                .setInterpolator(new AccelerateInterpolator(0.75f))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        channelListRoot.setVisibility(View.GONE);
                        imageChannel.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        toolbar.setVisibility(View.GONE);
        setCategory(lastCategoryIndex);
        refreshCategory(false, false);
        setImmersiveMode();
        surfaceView.invalidate();
    }

    /**
     * Skipped in multi-window mode on N and later. The slide-back animation runs only when the
     * list is offset, as it is after hideChannelList; otherwise it just becomes visible. A
     * ten-second countdown starts.
     */
    public void showChannelList() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode()) {
            channelListVisible = true;
            channelListTimeout = 10;
            channelListRoot.setVisibility(View.VISIBLE);
            if (channelListRoot.getTranslationX() != 0) {
                channelListRoot.animate()
                        .setDuration(200)
                        .translationX(0)
                        .alpha(1.0f)
                        .setInterpolator(new DecelerateInterpolator(0.75f))
                        .start();
            }
            imageChannel.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            surfaceView.invalidate();
        }
    }

    public void hideChannelInfo() {
        channelInfoRoot.setVisibility(View.GONE);
        setImmersiveMode();
        surfaceView.invalidate();
        infoFocused = false;
    }

    /**
     * Reuses the Timer and cancels the previous task, so only one countdown ticks. The task runs
     * at a fixed one-second rate starting immediately, on the Timer's own thread.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new HideTimerTask();
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * With the list closed, it zaps to the previous row of the playing category with the
     * one-second delay; with count 10 and row 0, that is row 9. With the list open, it only moves
     * the highlight.
     */
    public void previousChannel() {
        int index;
        if (channelAdapter.getCount() > 0) {
            if (!channelListVisible) {
                index = wrapIndex(playingChannelIndex - 1, channelAdapter.getCount());
                setChannelIndex(index);
                Channel prevChannel = channelAdapter.getChannel(index);
                if (prevChannel != null) {
                    playChannel(index, lastCategoryIndex, prevChannel, true);
                }
            } else {
                index = wrapIndex(channelAdapter.getPlayingPosition() - 1, channelAdapter.getCount());
                selectChannel(index);
                scrollToChannel(index);
            }
        }
    }

    /**
     * Mirrors previousChannel: with count 10 and row 9, the next row wraps to 0.
     */
    public void nextChannel() {
        int index;
        if (channelAdapter.getCount() > 0) {
            if (!channelListVisible) {
                index = wrapIndex(playingChannelIndex + 1, channelAdapter.getCount());
                setChannelIndex(index);
                Channel nextChannel = channelAdapter.getChannel(index);
                if (nextChannel != null) {
                    playChannel(index, lastCategoryIndex, nextChannel, true);
                }
            } else {
                index = wrapIndex(channelAdapter.getPlayingPosition() + 1, channelAdapter.getCount());
                selectChannel(index);
                scrollToChannel(index);
            }
        }
    }

    protected void openSearch() {
        showSearch(null);
    }

    /**
     * Runs once a second off the main thread. It decrements each timeout, and when one reaches
     * zero it posts the hide to the main handler. infoTimeout 5 hides the info after five ticks;
     * the list countdown pauses while dialogShowing is true.
     */
    private class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            if (infoTimeout > 0) {
                infoTimeout--;
                if (infoTimeout == 0) {
                    handler.post(new Runnable() {
                        public void run() {
                            hideChannelInfo();
                        }
                    });
                }
            }
            if (channelListTimeout > 0) {
                if (!dialogShowing) {
                    channelListTimeout--;
                }
                if (channelListTimeout == 0) {
                    handler.post(new Runnable() {
                        public void run() {
                            hideChannelList();
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on the main thread through the handler. It rebuilds the player if it was released,
     * shows the cover, stamps the start time and plays the resolved URL. The last category and
     * channel are saved unless the activity was destroyed (categoryIndex -1) or the browsed
     * category is auditing.
     */
    private class PlayChannelTask implements Runnable {
        private Channel channel;

        private void setChannel(Channel channel) {
            this.channel = channel;
        }

        @Override
        public void run() {
            ensurePlayer();
            setSurfaceHidden(false);
            playStartTime = Calendar.getInstance().getTimeInMillis();
            playDuration = 0L;
            player.play(streamProvider.resolveStreamUrl(channel.getStreamUrl()));
            if (categoryIndex >= 0 && !categories.get(categoryIndex).isAuditing()) {
                settings.setLastCategory(lastCategoryIndex);
                settings.setLastChannel(playingChannelIndex);
            }
        }
    }
}
