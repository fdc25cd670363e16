/*
 * Drives the theme 0 screen, RemakeActivity, with remote-style key events and checks zapping, the
 * side menu, popups, the guide, retries and list refresh. setUp selects the theme, logs in with a
 * saved token and loads the channels, then leaves touch mode so the wheels can take the focus.
 * Helpers build on each other: press dispatches keys, choose turns the side wheel until its centre
 * row matches, and menu and playChannelsOf use these to reach a screen. The until helper idles the
 * looper with a moving clock while network replies arrive on other threads.
 */
package net.dradelio.android.remake;

import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.favourites;
import static net.dradelio.android.start.StandInControl.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.google.gson.JsonElement;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.QHDPlayerActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.activities.ThemeSelectorActivity;
import net.dradelio.android.activities.main.AppListActivity;
import net.dradelio.android.activities.movies.MovieCategoryActivity;
import net.dradelio.android.services.ChannelUpdateService;
import net.dradelio.android.start.StandInControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

/** The wheel theme (theme 0) driven by remote keys, on channels synced from the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class RemakeActivityTest {
    private ApiPresenter api;
    private Preferences prefs;
    private ActivityController<RemakeActivity> controller;
    private RemakeActivity activity;

    @Before
    public void setUp() {
        control("reset");
        QHDApplication app = (QHDApplication) RuntimeEnvironment.getApplication();
        api = app.getApi();
        prefs = app.getSettings();
        // Theme "0" is what makes ThemeSelectorActivity start RemakeActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "0").commit();
        // A saved login token is stored first, so login() takes the token path instead of
        // credentials.
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        api.login();
        until("login", api::isLoggedIn);
        api.setSelectedServer("stream1.example");
        StandInControl.loadChannels(api);
        // A box with a remote: the wheels take focus, keys go to them.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /** Runs the main looper, its clock going on 200 ms a turn, until the condition holds (20 s). */
    private static void until(String what, Callable<Boolean> condition) {
        try {
            // Up to 500 turns, each moving the looper clock 200 ms and sleeping 20 ms of real
            // time, so background replies can be posted.
            for (int i = 0; i < 500; i++) {
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception thrown by the condition fails the test, with the message naming what
            // was awaited.
            throw new AssertionError(what, e);
        }
        fail("timed out: " + what);
    }

    private RemakeActivity start(Intent intent) {
        controller = Robolectric.buildActivity(RemakeActivity.class, intent).setup();
        activity = controller.get();
        // Idles once after setup so posted start-up work, such as the news dialog, has run.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A remote key pressed while view (if any) has the focus. */
    private void press(View view, int code, int flags) {
        if (view != null) view.requestFocus();
        // With flags set, the repeat count is 1, as with a real long press; ACTION_UP is sent too,
        // because some handling happens when the key is released.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, flags == 0 ? 0 : 1, 0, 0, 0, flags));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    private void press(int code) {
        press(wheel(), code, 0);
    }

    private View wheel() {
        // The side wheel is R.id.kr inside R.id.ih; the key helpers focus it.
        return activity.findViewById(R.id.ih).findViewById(R.id.kr);
    }

    /**
     * Collects every match depth-first, root included, unlike a first-match search.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The names the side wheel shows. */
    private TreeSet<String> rows() {
        TreeSet<String> out = new TreeSet<>();
        // Only R.id.el labels are kept, and a TreeSet sorts them and drops duplicates, so the
        // checks do not depend on scroll position.
        for (TextView t : all(wheel(), TextView.class)) if (t.getId() == R.id.el) out.add(t.getText().toString());
        return out;
    }

    /** The name on the wheel's current row (the third of the five). */
    private String centre() {
        // Index 2 is the centre row of the five the wheel shows, the one OK acts on.
        return ((TextView) ((ViewGroup) wheel()).getChildAt(2).findViewById(R.id.el)).getText().toString();
    }

    /** Turns the side wheel down to the row named name and presses OK. */
    private void choose(String name) {
        // At most 10 turns down; the assertion then reports the row actually reached if the name
        // never comes to the centre.
        for (int i = 0; i < 10 && !centre().equals(name); i++) press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(name, centre());
        press(KeyEvent.KEYCODE_ENTER);
    }

    /** MENU back to the side menu, then one of its entries. */
    private void menu(int title) {
        // A null view leaves the focus where it is; MENU works from anywhere.
        press(null, KeyEvent.KEYCODE_MENU, 0);
        choose(activity.getString(title));
    }

    private void playChannelsOf(String category) {
        menu(R.string.di);
        choose(category);
        // The first ENTER opens the category and the second plays its centred, first channel.
        press(KeyEvent.KEYCODE_ENTER);
    }

    private boolean playing() {
        // R.id.b7 becomes visible only once the stream plays.
        return activity.findViewById(R.id.b7).getVisibility() == View.VISIBLE;
    }

    private Intent started() {
        // Each call takes and removes the next started intent, so successive menu checks see their
        // own launch.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Long OK on the channel wheel, then the entry title of the popup it opens. */
    private void popup(int title) throws Exception {
        // A long press of DPAD_CENTER on the wheel opens the channel popup.
        press(wheel(), KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.FLAG_LONG_PRESS);
        clickPopup(title);
    }

    private void clickPopup(int title) throws Exception {
        // The popup's window is the last root in WindowManagerGlobal's mViews list, so its first
        // ListView holds the entries.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        ListView list = all(views.get(views.size() - 1), ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().equals(activity.getString(title))) {
                // A null view is enough, because the list's item click listener is driven by
                // position.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(activity.getString(title) + " is not in the popup");
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pickInList(String item) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(item)) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(item + " is not in the list");
    }

    private void search(String text) {
        // The first EditText in the dialog takes the query, and the positive button runs the
        // search.
        all(dialog().getWindow().getDecorView(), EditText.class).get(0).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row at position of a list, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // 100 ms of looper time lets the list lay out after scrolling, so the view holder exists.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void themeZeroStartsOnTheLastWatchedChannel() {
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        // The selector launches RemakeActivity at once, because theme "0" is stored.
        Intent intent = shadowOf(selector).getNextStartedActivity();
        assertEquals(RemakeActivity.class.getName(), intent.getComponent().getClassName());
        // With nothing watched yet, the screen starts with no current channel.
        assertNull(start(intent).getCurrentChannel());
        playChannelsOf("News");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN zapped to World News 24; destroying the activity leaves it stored as the last
        // channel for the next start.
        controller.pause().stop().destroy();

        assertEquals("World News 24", start(intent).getCurrentChannel().getName());
        until("the stream plays", this::playing);
    }

    @Test
    public void sideMenuOpensEachOfItsScreens() {
        start(null);
        playChannelsOf("News");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        menu(R.string.di);
        // The categories wheel lists each category once, sorted by the TreeSet.
        assertEquals(new TreeSet<>(Arrays.asList("Kids", "Late Night", "News", "Sports")), rows());
        menu(R.string.h5);
        assertEquals(MovieCategoryActivity.class.getName(), started().getComponent().getClassName());
        menu(R.string.a9);
        assertEquals(AppListActivity.class.getName(), started().getComponent().getClassName());
        menu(R.string.b7);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        menu(R.string.fn);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        menu(R.string.fe);
        // Searching "sport" leaves only Sport One on the wheel.
        search("sport");
        assertEquals("[Sport One]", rows().toString());
        // The channel left for World News 24 was timed, so the lists of watched channels have it.
        menu(R.string.e1);
        assertEquals("[Daily News]", rows().toString());
        menu(R.string.fa);
        assertEquals("[Daily News]", rows().toString());
        menu(R.string.gc);
        TreeSet<String> numbers = new TreeSet<>();
        for (TextView t : all(wheel(), TextView.class)) if (t.getId() == R.id.ek) numbers.add(t.getText().toString());
        // The R.id.ek labels hold the channel numbers the numbers list shows.
        assertEquals("[1, 2, 3, 5, 6]", numbers.toString());
        menu(R.string.aj);
        assertEquals("[Daily News, Sport One]", rows().toString());
    }

    @Test
    public void zapsByTurningTheWheelAndByTypingANumber() {
        start(null);
        playChannelsOf("Sports");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN moves from Sport One, the first in Sports, to Arena, numbered 2.
        assertEquals("Arena", activity.getCurrentChannel().getName());
        assertEquals("2", ((TextView) activity.findViewById(R.id.ji)).getText().toString());
        assertEquals("Arena", ((TextView) activity.findViewById(R.id.jh)).getText().toString());
        until("the stream plays", this::playing);
        // Channel 201 now has stats stored, written when it was left for Arena.
        assertNotNull(DbQueries.findChannelStats(201));

        press(KeyEvent.KEYCODE_1);
        TextView number = activity.findViewById(R.id.ji);
        // While a typed digit is pending, the number shows 0xFFFFFF00 and the name previews the
        // channel it matches.
        assertEquals(0xFFFFFF00, number.getCurrentTextColor());
        assertEquals("Sport One", ((TextView) activity.findViewById(R.id.jh)).getText().toString());
        until("the number is taken", () -> "Sport One".equals(activity.getCurrentChannel().getName()));
        // Once the number is taken and Sport One plays, the colour is 0xFFFFFFFF again.
        assertEquals(0xFFFFFFFF, number.getCurrentTextColor());
    }

    @Test
    public void aTypedDigitDeletedWithNoChannelPlayingAndADigitOnAnEmptyFilteredList() throws Exception {
        start(null);
        menu(R.string.di);
        choose("Sports");
        // A digit typed while no channel plays still previews the channel it matches: 2 is Arena.
        press(KeyEvent.KEYCODE_2);
        assertEquals("Arena", ((TextView) activity.findViewById(R.id.jh)).getText().toString());
        // Deleting the digit shows the wheel's own row again, though no channel plays.
        press(KeyEvent.KEYCODE_DEL);
        assertNull(activity.getCurrentChannel());
        assertEquals("1", ((TextView) activity.findViewById(R.id.ji)).getText().toString());
        assertEquals("Sport One", ((TextView) activity.findViewById(R.id.jh)).getText().toString());
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.ji)).getCurrentTextColor());

        // Favourites filtered to a country none of them has take no number.
        menu(R.string.aj);
        popup(R.string.dg);
        pickInList("By country");
        pickInList("RU");
        // With no favourite from that country, the wheel shows only the R.string.by row.
        assertEquals("[" + activity.getString(R.string.by) + "]", rows().toString());
        press(KeyEvent.KEYCODE_1);
        // With the filtered list empty, typing 1 still shows 1 and previews Sport One.
        assertEquals("1", ((TextView) activity.findViewById(R.id.ji)).getText().toString());
        assertEquals("Sport One", ((TextView) activity.findViewById(R.id.jh)).getText().toString());
    }

    @Test
    public void aRetryPendingWhenTheScreenStopsWaitsForItsStart() {
        start(null);
        playChannelsOf("News");
        // The stream opens a second after the choice and buffers, which arms the 10 s retry.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1000));
        // One second in, the player exists and is buffering, which is when the 10 s retry is set.
        assertNotNull(ReflectionHelpers.getField(activity, "player"));
        controller.pause().stop();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(15));
        // Fifteen seconds pass while stopped, which is longer than the retry; the player is still
        // gone, so the retry did not recreate it.
        assertNull(ReflectionHelpers.getField(activity, "player"));
        controller.start().resume();
        // Starting the screen again runs the pending retry, and the stream plays again.
        until("the stream plays again", this::playing);
    }

    @Test
    public void channelPopupFavouriteSortFilterSearchRecentsAndTimeshift() throws Exception {
        start(null);
        playChannelsOf("News");
        until("the recording window is known", () -> activity.findViewById(R.id.b6).getVisibility() == View.VISIBLE);
        popup(R.string.cs);
        // The favourite popup entry on Daily News removes it, leaving only 201 on the server.
        until("the panel drops the favourite", () -> favourites("anna").toString().equals("[201]"));
        popup(R.string.dh);
        pickInList("By name (Z to A)");
        // With names sorted Z to A, World News 24 comes first and sits in the centre.
        assertEquals("World News 24", centre());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ec).getVisibility());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        popup(R.string.g0);
        Intent player = started();
        assertEquals(QHDPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The timeshift intent carries a stream URL for the selected server, with a number and a
        // token.
        assertTrue(player.getStringExtra("stream_url").matches("http://stream1.example/news1/index-\\d+-now.m3u8\\?token=.+"));
        popup(R.string.fa);
        assertEquals("[Daily News]", rows().toString());
        popup(R.string.fe);
        search("news");
        // The search from the popup matches both channels whose names contain "news".
        assertEquals("[Daily News, World News 24]", rows().toString());

        menu(R.string.aj);
        popup(R.string.dg);
        pickInList("By country");
        pickInList("FR");
        // Filtering favourites by country FR leaves Sport One, and R.id.e8 shows that a filter is
        // set.
        assertEquals("[Sport One]", rows().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e8).getVisibility());
    }

    @Test
    public void guideOpensCatchUpOfAPastProgrammeAndSetsAReminderForAFutureOne() throws Exception {
        start(null);
        playChannelsOf("News");
        until("the recording window is known", () -> activity.findViewById(R.id.b6).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.av).performClick();
        until("the guide", () -> activity.findViewById(R.id.d1) != null
                && ((RecyclerView) activity.findViewById(R.id.d1)).getChildCount() > 0);
        RecyclerView days = activity.findViewById(R.id.d0);
        RecyclerView programmes = activity.findViewById(R.id.d1);

        row(days, 0).performClick();
        row(programmes, 0).performClick();
        clickPopup(R.string.ae);
        Intent player = started();
        assertEquals("news1", player.getStringExtra("stream_name"));
        // The first programme of the first day started more than 11 hours ago.
        assertTrue(player.getLongExtra("start_millis", 0) < System.currentTimeMillis() - 11 * 3600_000L);

        row(days, days.getAdapter().getItemCount() - 1).performClick();
        int last = programmes.getAdapter().getItemCount() - 1;
        row(programmes, last).performClick();
        clickPopup(R.string.a6);
        // The last programme of the last day lies in the future, so R.string.a6 stores a reminder
        // for channel 101.
        assertEquals(1, DbQueries.getRemindersForChannel(101).size());
        assertTrue(DbQueries.getRemindersForChannel(101).get(0).getTimestamp() > System.currentTimeMillis());
        // The programme's row now shows R.id.gy, the reminder mark.
        assertEquals(View.VISIBLE, row(programmes, last).findViewById(R.id.gy).getVisibility());
    }

    @Test
    public void newsQuestionIsAskedOnce() {
        start(null);
        assertEquals(activity.getString(R.string.fv), ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Answering stores the choice, so the question is no longer unset.
        assertFalse(prefs.isSubscribeToNewsUnset());
        AlertDialog asked = dialog();
        controller.pause().stop().destroy();
        start(null);
        // After a restart the latest dialog is still the answered one and is not showing, so no
        // new question was created.
        assertTrue(asked == dialog() && !asked.isShowing());
    }

    @Test
    public void aNewLoginAfterARefusedStreamRestartsIt() {
        start(null);
        playChannelsOf("News");
        until("the stream plays", this::playing);
        String token = null;
        // The last session listed is taken as the one the stream uses.
        for (JsonElement s : state().getAsJsonArray("sessions")) token = s.getAsJsonObject().get("token").getAsString();
        control("expire?token=" + token);
        // Zapping after the expiry gets the stream refused, and the screen must log in again and
        // play.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        until("the stream plays again on a new session", this::playing);
    }

    @Test
    public void aChannelUpdateRefreshesTheOpenList() {
        start(null);
        menu(R.string.aj);
        assertEquals("[Daily News, Sport One]", rows().toString());
        // Adds channel 102 on the server, and clearCache drops the cached list so the service
        // fetches a fresh one.
        api.addFavorite(102);
        until("the panel adds the favourite", () -> favourites("anna").toString().equals("[101,201,102]"));
        api.clearCache();
        ServiceController<ChannelUpdateService> service = Robolectric.buildService(ChannelUpdateService.class,
                new Intent().putExtra("update_now", true)).create().startCommand(0, 1);
        // The open favourites wheel picks up World News 24 without being reopened.
        until("the list is updated", () -> rows().contains("World News 24"));
        service.destroy();
    }
}
