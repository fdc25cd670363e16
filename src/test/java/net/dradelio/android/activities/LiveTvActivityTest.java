/*
 * Robolectric tests of LiveTvActivity on a 960x540 landscape configuration. setUp logs in with a
 * saved token and loads the channels and the servers. It marks the first server selected, saves
 * them all, and then builds and resumes the activity, so every test starts from the same synced
 * database. Tests drive the screen through small helpers: key() and tap() dispatch input, later()
 * advances the main looper's clock, and await() polls conditions. The popup and dialog helpers
 * reach windows through WindowManagerGlobal. Server-side state is read and changed through the
 * statically imported control(), state() and favourites() helpers.
 */
package net.dradelio.android.activities;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.favourites;
import static net.dradelio.android.start.StandInControl.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Reminder;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import butterknife.internal.DebouncingOnClickListener;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.services.ReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The live TV screen on channels synced from the stand-in panel, playing through the ExoPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveTvActivityTest {
    private ApiPresenter api;
    private Preferences prefs;
    private ActivityController<LiveTvActivity> controller;
    /**
     * Reassigned by start(), which the last-channel test calls a second time to begin a new
     * activity.
     */
    private LiveTvActivity tv;

    /** Logs anna in, syncs the playlist and the servers as InitActivity does, and starts the screen. */
    @Before
    public void setUp() {
        control("reset");
        // ButterKnife's click debouncing is static: a re-enabling post dropped with an earlier test's looper would swallow clicks.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        QHDApplication app = (QHDApplication) RuntimeEnvironment.getApplication();
        api = app.getApi();
        prefs = app.getSettings();
        // A saved login token is in place before login() is called; the await that follows polls
        // isLoggedIn().
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        api.login();
        await("login", api::isLoggedIn);
        // One flag per request, set only by the success callbacks; the error callbacks do nothing,
        // so a failed sync never satisfies the wait below.
        final boolean[] synced = {false, false};
        api.loadChannels(new ApiPresenter.ChannelsCallback() {
            public void onLoaded() {
                synced[0] = true;
            }

            public void onError() {
            }
        });
        api.getServers(new Callback<List<Server>>() {
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                // The first server returned is marked selected before all of them are saved, so
                // the database holds a selected server when the screen starts; an empty list would
                // throw here.
                response.body().get(0).setSelected(true);
                for (Server server : response.body()) {
                    server.save();
                }
                synced[1] = true;
            }

            public void onFailure(Call<List<Server>> call, Throwable t) {
            }
        });
        await("playlist and servers", () -> synced[0] && synced[1]);
        start();
    }

    private void start() {
        // setup() carries the activity through create, start, resume and becoming visible, so it
        // is on screen when a test begins.
        controller = Robolectric.buildActivity(LiveTvActivity.class).setup();
        tv = controller.get();
    }

    /** A click, then what it posts (the debouncing of ButterKnife's click listeners ends there). */
    private void click(int id) {
        tv.findViewById(id).performClick();
        later(0);
    }

    private boolean ready() {
        return tv.surfaceHide.getVisibility() == View.INVISIBLE;
    }

    private void play(int row, String channel) {
        // Clicks by adapter position with no view and id 0; the position is the row within the
        // category currently shown.
        tv.channelList.performItemClick(null, row, 0);
        awaitPlaying(channel);
    }

    private void awaitPlaying(String channel) {
        // Both conditions must hold together. The hidden cover alone would pass while the previous
        // channel is still playing, and the title alone would pass before the new stream is up.
        await("playing " + channel, () -> ready() && tv.textChannelTitle.getText().toString().equals(channel));
    }

    private void key(int keyCode) {
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void later(long millis) {
        // idleFor moves the looper's clock forward by millis and runs every task that falls due,
        // so delayed posts such as retries fire without real waiting.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a plain tap; 300 ms of looper time
        // then let delayed work posted by the tap run.
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        later(300);
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        // The result is the category title, then the names joined by commas; an empty list gives
        // "Late Night: " with a trailing space.
        for (int i = 0; i < tv.channelList.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((Channel) tv.channelList.getAdapter().getItem(i)).getName());
        }
        return tv.textCategoryTitle.getText() + ": " + s;
    }

    @Test
    public void playsACategorysChannelsAndZapsWithKeysAndTouch() {
        assertEquals("News: Daily News, World News 24", rows());
        play(0, "Daily News");

        // A tap at (700, 200) toggles the channel list: GONE after the first tap, VISIBLE after
        // the second.
        tap(700, 200);
        assertEquals(View.GONE, tv.channelListRoot.getVisibility());
        // Up zaps to the next row, World News 24, and down goes back to Daily News; a second of
        // looper time passes before each wait.
        key(KeyEvent.KEYCODE_DPAD_UP);
        later(1000);
        awaitPlaying("World News 24");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        later(1000);
        awaitPlaying("Daily News");

        tap(700, 200);
        assertEquals(View.VISIBLE, tv.channelListRoot.getVisibility());
        // With the list shown, right moves to the next category; down then enter plays that
        // category's second channel.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Sports: Sport One, Arena", rows());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        awaitPlaying("Arena");
    }

    @Test
    public void aTypedNumberPlaysThatChannel() {
        play(0, "Daily News");
        // The digit shows in the number field at once; enter plays channel 2, World News 24, and
        // the number stays shown.
        key(KeyEvent.KEYCODE_2);
        assertEquals("2", tv.textChannelNumber.getText().toString());
        key(KeyEvent.KEYCODE_ENTER);
        awaitPlaying("World News 24");
        assertEquals("2", tv.textChannelNumber.getText().toString());
    }

    @Test
    public void theLockedCategoryOpensWithThePin() {
        // Three presses left from News reach the locked category, which lists nothing before a PIN
        // is accepted.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Late Night: ", rows());
        assertEquals(View.VISIBLE, tv.lockImage.getVisibility());
        click(R.id.locked);
        // A wrong PIN leaves the category locked and shows a toast. The second PIN is accepted:
        // the lock image hides and the channel appears.
        pin("1234");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("Late Night: ", rows());
        click(R.id.locked);
        pin("0000");
        assertEquals("Late Night: Night Club", rows());
        assertEquals(View.INVISIBLE, tv.lockImage.getVisibility());
    }

    private void pin(String digits) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The PIN goes into the first EditText found in the dialog's view tree, and the positive
        // button confirms it.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(digits);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
    }

    @Test
    public void aFavouriteIsKeptLocallyAndOnThePanel() {
        play(0, "Daily News");
        TextView label = tv.findViewById(R.id.az);
        // Daily News starts out as a favourite. Clicking toggles the label at once, while the
        // account's list on the server is polled until it matches.
        assertEquals("Remove from favorites", label.getText().toString());
        click(R.id.ax);
        assertEquals("Add to favorites", label.getText().toString());
        await("unfavourite on the panel", () -> favourites("anna").toString().equals("[201]"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Two presses left reach Favorites, which no longer has Daily News.
        assertEquals("Favorites: Sport One", rows());

        click(R.id.ax);
        // Re-added, 101 goes to the end of the server-side list, while the local Favorites row
        // shows Daily News first; the database flag is set again.
        await("favourite on the panel", () -> favourites("anna").toString().equals("[201,101]"));
        assertEquals("Favorites: Daily News, Sport One", rows());
        assertTrue(DbQueries.findChannelByRemoteId(101).isFavorite());
    }

    @Test
    public void theChannelMenuSortsAndFiltersTheList() {
        play(0, "Daily News");
        tv.showChannelList();
        // A held enter opens the channel menu; option 2 of Sort orders News as World News 24,
        // Daily News.
        longEnter();
        assertTrue(menu("Sort"));
        choose(2);
        assertEquals("News: World News 24, Daily News", rows());

        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The chosen sort applies here too: Favorites shows Sport One before Daily News, the
        // reverse of the order it has without the sort.
        assertEquals("Favorites: Sport One, Daily News", rows());
        longEnter();
        assertTrue(menu("Filter"));
        choose(1);
        // Filter option 1, then the country at the position of "FR" in the database's country
        // list, leaves only Sport One.
        choose(DbQueries.getCountries().indexOf("FR"));
        assertEquals("Favorites: Sport One", rows());
    }

    @Test
    public void searchFindsChannelsByNameAndPlaysThePick() {
        click(R.id.btnSearch);
        SearchView search = tv.findViewById(R.id.i4);
        // Submits the query; the grid holds both News channels, and its second item plays World
        // News 24.
        search.setQuery("news", true);
        GridView grid = tv.findViewById(R.id.i2);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        later(1000);
        awaitPlaying("World News 24");
        // Picking a result removes the search fragment; so does the close button after search is
        // reopened.
        assertNull(tv.getSupportFragmentManager().findFragmentByTag("search"));

        click(R.id.btnSearch);
        click(R.id.search_close_btn);
        assertNull(tv.getSupportFragmentManager().findFragmentByTag("search"));
    }

    @Test
    public void recentsAndMostWatchedListWhatWasPlayed() throws InterruptedException {
        click(R.id.btnRecents);
        // Before anything has played, both pages show the "No channels" placeholder.
        assertEquals("[No channels, No channels]", pages().toString());
        key(KeyEvent.KEYCODE_BACK);
        later(1000);

        play(0, "Daily News");
        // Real-time sleeps, not looper time, separate the picks: about a second on Daily News and
        // 20 ms on World News 24. That difference is what the Most watched order is checked
        // against.
        Thread.sleep(1000);
        play(1, "World News 24");
        Thread.sleep(20);
        play(0, "Daily News");
        click(R.id.btnRecents);
        assertEquals("[Recently watched: World News 24, Daily News, Most watched: Daily News, World News 24]", pages().toString());
    }

    /** The recents pager's tabs with the channels of their pages. */
    private List<String> pages() {
        TabLayout tabs = tv.findViewById(R.id.ja);
        ViewPager pager = tv.findViewById(R.id.gg);
        List<String> pages = new ArrayList<>();
        // Children are read from last to first, and each grid page takes the tab at the count of
        // pages already collected, so the first page read gets tab 0's title.
        for (int i = pager.getChildCount() - 1; i >= 0; i--) {
            View page = pager.getChildAt(i);
            if (page instanceof TextView) {
                // A placeholder page adds only its own text, without a tab title.
                pages.add(((TextView) page).getText().toString());
            } else {
                StringBuilder s = new StringBuilder(tabs.getTabAt(pages.size()).getText());
                for (int j = 0; j < ((GridView) page).getAdapter().getCount(); j++) {
                    s.append(j == 0 ? ": " : ", ").append(((Channel) ((GridView) page).getAdapter().getItem(j)).getName());
                }
                pages.add(s.toString());
            }
        }
        return pages;
    }

    @Test
    public void theInfoPanelShowsTheProgrammeOnAir() throws Exception {
        play(0, "Daily News");
        // The expected title is fetched straight from the guide endpoint for category 10, channel
        // 101, so the check follows whatever the server reports as on air at that moment.
        String onAir = new JsonParser().parse(new OkHttpClient().newCall(new Request.Builder()
                .url("https://panel.example/app/v2/epg.php?category=10&channel=101").build()).execute().body().string())
                .getAsJsonObject().get("title").getAsString();
        await("programme", () -> text(R.id.gw).equals(onAir));
        assertEquals(View.VISIBLE, tv.findViewById(R.id.h1).getVisibility());

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // After a move right to Sports, row 1 is Arena, for which only the placeholder text
        // appears.
        play(1, "Arena");
        await("no guide", () -> text(R.id.gw).equals("No programme information"));
        assertEquals(View.INVISIBLE, tv.findViewById(R.id.h1).getVisibility());
    }

    @Test
    public void theButtonRowOffersTimeshiftTheGuideAndTracks() {
        play(1, "World News 24");
        // For World News 24 only the guide text appears, and R.id.b6, whose click later starts
        // timeshift, stays GONE.
        await("guide only", () -> text(R.id.aw).equals("TV guide"));
        assertEquals(View.GONE, tv.findViewById(R.id.b6).getVisibility());

        play(0, "Daily News");
        // Daily News adds a three-hour timeshift and recordings; the track text starts at the
        // lowest variant, and item 3 of the track dialog picks 1920x1080.
        await("recordings", () -> text(R.id.at).equals("Timeshift (3h)") && text(R.id.aw).equals("TV guide and recordings"));
        await("track", () -> text(R.id.b8).equals("640x360, 0.80 Mbps"));
        click(R.id.b7);
        choose(3);
        await("picked track", () -> text(R.id.b8).equals("1920x1080, 5.00 Mbps"));

        click(R.id.b6);
        Intent timeshift = shadowOf(tv).getNextStartedActivity();
        long from = timeshift.getLongExtra("timeshift", 0);
        assertEquals(QHDPlayerActivity.class.getName(), timeshift.getComponent().getClassName());
        assertTrue(timeshift.getStringExtra("stream_url").startsWith("http://stream1.example/news1/index-" + from + "-now.m3u8?token="));
        // The extra is in epoch seconds, and integer division by 3600 gives 3 for any start from
        // three to just under four hours back; a start 10 900 s ago, for example, gives 3.
        assertEquals(3, (System.currentTimeMillis() / 1000 - from) / 3600);
    }

    @Test
    public void recordingsOfTheChannelLeftBehindDontReachTheNextOne() {
        // Daily News' recordings arrive after World News 24 (none) is already shown.
        tv.channelList.performItemClick(null, 0, 0);
        tv.channelList.performItemClick(null, 1, 0);
        awaitPlaying("World News 24");
        // Only wall-clock time can make this condition true, so the wait lasts two seconds and
        // gives both channels' recording requests time to answer.
        long until = System.currentTimeMillis() + 2000;
        await("both recordings answered", () -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, tv.findViewById(R.id.b6).getVisibility());
        assertEquals("TV guide", text(R.id.aw));
    }

    private String text(int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }

    @Test
    public void theGuideOpensCatchUpAndSetsAReminderThatFiresOnScreen() {
        play(0, "Daily News");
        await("recordings", () -> text(R.id.at).startsWith("Timeshift"));
        click(R.id.av);
        await("guide", () -> ((RecyclerView) tv.findViewById(R.id.d1)).getAdapter() != null);

        pickInGuide("Play");
        Intent catchUp = shadowOf(tv).getNextStartedActivity();
        assertEquals(QHDPlayerActivity.class.getName(), catchUp.getComponent().getClassName());
        assertTrue(catchUp.getStringExtra("stream_url").contains("/news1/index-"));
        // A catch-up stream starts in the past, while the reminder below needs a programme that is
        // still ahead.
        assertTrue(catchUp.getLongExtra("start_millis", 0) < System.currentTimeMillis());

        String title = pickInGuide("Add reminder");
        Reminder reminder = DbQueries.getAllReminders().get(0);
        assertEquals(title, reminder.getName());
        assertTrue(reminder.getTimestamp() > System.currentTimeMillis());
        // The intent the reminder started is kept, so it can be replayed later against a real
        // service instance.
        Intent add = shadowOf(tv.getApplication()).getNextStartedService();
        // The reminder's time is brought to now, as if the programme were starting.
        ReflectionHelpers.setField(reminder, "timestamp", System.currentTimeMillis());
        // Saved again, so the service, built from the captured intent and started once, reads the
        // changed time from the database.
        reminder.save();
        Robolectric.buildService(ReminderService.class, add).create().startCommand(0, 1);
        await("reminder shown", () -> tv.getSupportFragmentManager().findFragmentByTag("notification") != null
                && text(R.id.gc).equals(title) && text(R.id.g8).equals("Starting now on Daily News"));
        assertTrue(DbQueries.getAllReminders().isEmpty());
    }

    @Test
    public void aReminderDueWhileAwayGoesToTheNotificationAreaAndARemovedOneNever() throws InterruptedException {
        // The activity is stopped first, so no screen is in front when the due reminder fires.
        controller.pause().stop();
        long now = System.currentTimeMillis();
        Reminder due = new Reminder("Morning Report", now, 101);
        Reminder removed = new Reminder("World Desk", now + 2000, 102);
        ReminderService.addReminder(tv, due);
        ReminderService.addReminder(tv, removed);
        ReminderService.removeReminder(tv, removed);
        ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class).create();
        Intent start;
        // Every intent started by addReminder and removeReminder is fed, in order, to one service
        // instance, so the removal reaches it after both additions.
        while ((start = shadowOf(tv.getApplication()).getNextStartedService()) != null) {
            service.withIntent(start).startCommand(0, 1);
        }
        NotificationManager notifications = (NotificationManager) tv.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notified", () -> shadowOf(notifications).size() == 1);
        // Waits past the removed reminder's time, 2 s after now; the notification shown afterwards
        // must still be the one for the due reminder.
        Thread.sleep(2500);
        Notification shown = shadowOf(notifications).getNotification("ReminderNotif", 0);
        assertEquals("Morning Report", shadowOf(shown).getContentTitle());
        assertEquals("Starting now on Daily News", shadowOf(shown).getContentText());
        assertTrue(DbQueries.getAllReminders().isEmpty());
    }

    @Test
    public void aStreamErrorIsRetriedEveryFiveSecondsUntilTheStreamPlays() {
        api.setSelectedServer("stream9.example"); // a stream host nothing answers for
        // One click starts it; each later(5000) then lets the next retry run. The stats row
        // appears at the first error, and its count reads 1 and then 2 after the next two errors.
        tv.channelList.performItemClick(null, 0, 0);
        await("first error", () -> DbQueries.findChannelStats(101) != null);
        later(5000);
        await("second error", () -> DbQueries.findChannelStats(101).getErrorCount() == 1);
        later(5000);
        await("third error", () -> DbQueries.findChannelStats(101).getErrorCount() == 2);
        assertEquals("Playback problems, trying again…", tv.loadingText.getText().toString());

        // With the working host selected again, the next retry five seconds later plays the
        // channel and hides the loading view.
        api.setSelectedServer("stream1.example");
        later(5000);
        awaitPlaying("Daily News");
        assertEquals(View.INVISIBLE, tv.loadingLayout.getVisibility());
    }

    @Test
    public void aRetryDueAfterLeavingBuildsNoPlayerUntilTheReturn() {
        api.setSelectedServer("stream9.example");
        tv.channelList.performItemClick(null, 0, 0);
        await("first error", () -> DbQueries.findChannelStats(101) != null);
        controller.pause().stop();
        later(5000);
        // With the activity stopped, five seconds of looper time pass the retry time, yet the
        // player field stays null until the resume below.
        assertNull(ReflectionHelpers.getField(tv, "player"));

        api.setSelectedServer("stream1.example");
        controller.start().resume();
        awaitPlaying("Daily News");
    }

    @Test
    public void aRefusedSessionLogsInAgainAndPlayingGoesOn() {
        play(0, "Daily News");
        controller.pause().stop();
        String session = liveSession();
        // The live session is expired on the server while the screen is stopped, so the resume
        // meets a refused session.
        control("expire?token=" + session);
        controller.start().resume();
        // A different live token shows a new login; playing then resumes, and the refusal is
        // counted once in the channel's stats.
        await("new session", () -> liveSession() != null && !liveSession().equals(session));
        awaitPlaying("Daily News");
        assertEquals(1, DbQueries.findChannelStats(101).getErrorCount());
    }

    private static String liveSession() {
        // Returns the first session marked live, or null when none is; the wait above checks for
        // null before comparing.
        for (JsonElement s : state().getAsJsonArray("sessions")) {
            if (s.getAsJsonObject().get("live").getAsBoolean()) {
                return s.getAsJsonObject().get("token").getAsString();
            }
        }
        return null;
    }

    @Test
    public void leavingKeepsThePlayingChannelForTheNextStart() {
        play(1, "World News 24");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Sports: Sport One, Arena", rows());
        // Coming back replays the channel, still saved with its own category.
        controller.pause().stop().start();
        later(0);
        assertEquals(0, prefs.getLastCategory());
        // After a full teardown the stored position is category 0, channel 1, and the new activity
        // below starts there.
        controller.resume().pause().stop().destroy();
        assertEquals(0, prefs.getLastCategory());
        assertEquals(1, prefs.getLastChannel());

        start();
        awaitPlaying("World News 24");
        assertEquals("News: Daily News, World News 24", rows());
    }

    /** Clicks the guide's programmes, day by day, until one offers the menu item, which is then clicked. */
    private String pickInGuide(String item) {
        RecyclerView days = tv.findViewById(R.id.d0);
        RecyclerView list = tv.findViewById(R.id.d1);
        // d = -1 checks the day shown at first, before any day row is clicked. Each programme row
        // is then clicked, and a window count above the previous one means a popup opened.
        for (int d = -1; d < days.getAdapter().getItemCount(); d++) {
            if (d >= 0) {
                row(days, d).performClick();
            }
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                View row = row(list, p);
                int popups = windows().size();
                row.performClick();
                later(0);
                // menu() closes a popup that lacks the item, so the window count is back to its
                // earlier value before the next row is tried.
                if (windows().size() > popups && menu(item)) {
                    return ((TextView) row.findViewById(R.id.h2)).getText().toString();
                }
            }
        }
        throw new AssertionError("no programme offers " + item);
    }

    private View row(RecyclerView list, int position) {
        // Scrolling and then 20 ms of looper time lay the row out;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.scrollToPosition(position);
        later(20);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void longEnter() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        tv.dispatchKeyEvent(down);
        // A repeat of the down event, 600 ms later with repeat count 1 and FLAG_LONG_PRESS, is how
        // a held key reaches the activity as a long press; the up event then ends it.
        tv.dispatchKeyEvent(KeyEvent.changeFlags(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1), KeyEvent.FLAG_LONG_PRESS));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        later(0);
    }

    private static List<View> windows() {
        // Reads the private mViews list of the window manager singleton, which holds the root view
        // of every window in the order the windows were added, so the last entry is the newest
        // popup.
        return ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(WindowManagerGlobal.class, "getInstance"), "mViews");
    }

    /** Clicks an item of the popup menu on screen; without one, closes the menu and answers false. */
    private boolean menu(String title) {
        View popup = windows().get(windows().size() - 1);
        ListView list = find(popup, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, 0);
                later(0);
                return true;
            }
        }
        // The down and up of back close the popup, so later window counts start again from the
        // screen alone.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later(0);
        return false;
    }

    private void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positions count in the dialog's list as shown, so 3 is the fourth entry.
        dialog.getListView().performItemClick(null, item, 0);
        later(0);
    }

    private static <T> T find(View view, Class<T> type) {
        // Searches depth first: the view itself, then its children in order. The first match wins,
        // and null means nothing of that type anywhere below.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
