/*
 * Tests MainMenuActivity's home screen, its live-TV category panel, search and recents overlays,
 * back handling, buttons and AppListActivity under Robolectric. Before each test, syncChannels
 * resets the panel, stores a login token, logs in and loads the channels, so every strip holds the
 * same categories. Tests open the panel with the f9 tile, lay out a page's strip so that its
 * children exist, choose entries from the popup that tapping an item shows, and read started
 * intents through started(). The helpers share the app, the latest menu activity (replaced by each
 * start()) and the pager found when the panel opens.
 */
package net.dradelio.android.activities.main;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.favourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.utils.ChannelStatistics;
import com.daldatro.android.utils.DbQueries;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.LiveTvActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.activities.movies.MovieCategoryActivity;
import net.dradelio.android.fragments.ChannelRecentsFragment;
import net.dradelio.android.start.StandInControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The theme-1 home screen, on the channels anna's login syncs from the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    private QHDApplication app;
    private MainMenuActivity menu;
    private ViewPager pager;

    @Before
    public void syncChannels() {
        control("reset");
        app = (QHDApplication) RuntimeEnvironment.getApplication();
        ApiPresenter api = app.getApi();
        // The token is saved before api.login() so that the login uses it; the await below holds
        // until the session exists, and only then are channels loaded.
        app.getSettings().saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        api.login();
        await("login", api::isLoggedIn);
        StandInControl.loadChannels(api);
    }

    private static void idle() {
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Clicks go through ButterKnife's debouncer, which takes clicks again once the looper has run. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private MainMenuActivity start() {
        // Each call replaces menu, so every helper after it acts on the newest instance.
        return menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private void openPanel() {
        // The pager can only be found after the tile click has opened the panel.
        click(start().findViewById(R.id.f9));
        pager = menu.findViewById(R.id.ko);
    }

    /** The strip of a page of the panel, laid out so that its items exist. */
    private RecyclerView strip(int page) {
        // No smooth scroll, and the idle lets the pager create that page's fragment before it is
        // looked up.
        pager.setCurrentItem(page, false);
        idle();
        // Page fragments sit in the child manager of "livetv_categories" under
        // FragmentPagerAdapter's tag "android:switcher:<pager id>:<position>", so the id and page
        // must match the pager.
        RecyclerView strip = menu.getSupportFragmentManager().findFragmentByTag("livetv_categories")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.ko + ":" + page)
                .getView().findViewById(R.id.f3);
        // Robolectric does not lay views out on its own; measuring and laying out at 1600 by 300
        // makes the RecyclerView create child views, so getChildAt returns items.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1600, 300);
        return strip;
    }

    /** Taps a strip item and picks its popup entry: 0 play, 1 favourite, 4 search, 5 recents. */
    private void choose(View item, int menuId) {
        click(item);
        // The popup's content is a ListView whose adapter items are MenuItems.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        int i = 0;
        // Linear search by item id; an id that is not in the popup runs past the end and throws.
        while (((MenuItem) list.getAdapter().getItem(i)).getItemId() != menuId) {
            i++;
        }
        list.performItemClick(null, i, 0);
        idle();
    }

    private Intent started(String activity) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Implicit intents such as Settings.ACTION_SETTINGS have no component, so the action is
        // compared instead; if nothing was started, intent is null and this throws.
        assertEquals(activity, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        return intent;
    }

    private void assertPlays(int category, int channel) {
        Intent play = started(LiveTvActivity.class.getName());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(category, play.getIntExtra("extra_category", -1));
        assertEquals(channel, play.getIntExtra("extra_channel", -1));
    }

    @Test
    public void browsesTheCategoriesAndPlaysAChannelOfAStrip() {
        openPanel();
        // Page order: 0 all, 1 favourites, 2 News, 3 Sports, 4 Kids, 5 Late Night; later tests
        // address strips by these indices.
        String[] titles = {"All channels", "Favorites", "News", "Sports", "Kids", "Late Night"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        assertEquals(6, strip(0).getAdapter().getItemCount());
        RecyclerView favourites = strip(1);
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals("Sport One", ((TextView) favourites.getChildAt(1).findViewById(R.id.jv)).getText());

        // The second item of the Kids strip with entry 0 plays category 30, channel 302.
        choose(strip(4).getChildAt(1), 0);
        assertPlays(30, 302);
    }

    @Test
    public void togglesAFavouriteFromAStrip() {
        openPanel();
        RecyclerView news = strip(2);
        choose(news.getChildAt(1), 1);
        // The local database changes at once, but the panel's list is updated asynchronously,
        // hence the await.
        assertTrue(DbQueries.findChannelByRemoteId(102).isFavorite());
        // The new favourite 102 appears after 101 and 201.
        await("favourite on the panel", () -> favourites("anna").toString().equals("[101,201,102]"));
        // Laying out again makes the strip rebind, so the item shows ay as VISIBLE.
        news.layout(0, 0, 1600, 300);
        assertEquals(View.VISIBLE, news.getChildAt(1).findViewById(R.id.ay).getVisibility());

        // The first News item, 101, is toggled off and leaves only 201 and 102 on the panel.
        choose(news.getChildAt(0), 1);
        assertFalse(DbQueries.findChannelByRemoteId(101).isFavorite());
        await("favourite off the panel", () -> favourites("anna").toString().equals("[201,102]"));
    }

    @Test
    public void unlocksALockedCategoryOnlyWithThePin() {
        openPanel();
        RecyclerView strip = strip(5);
        // The lock view belongs to the strip's parent, not to the strip.
        View lock = ((View) strip.getParent()).findViewById(R.id.fd);
        assertEquals(View.GONE, strip.getVisibility());
        // A wrong PIN first, then "0000"; SetupActivityTest also expects the stored password to be
        // the hash of "0000" when nothing has set it.
        for (String pin : new String[]{"1234", "0000"}) {
            click(lock);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(pin);
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            // The strip stays GONE after the wrong PIN and becomes VISIBLE only after the right
            // one.
            assertEquals(pin.equals("1234") ? View.GONE : View.VISIBLE, strip.getVisibility());
        }
        assertEquals(menu.getString(R.string.bk), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lock.getVisibility());
        // Once unlocked, the lock view is hidden and the category holds one channel.
        assertEquals(1, strip.getAdapter().getItemCount());
    }

    @Test
    public void searchOverlayFindsAChannelAndOpensTheLiveScreenOnIt() {
        openPanel();
        choose(strip(3).getChildAt(0), 4);
        ((SearchView) menu.findViewById(R.id.i4)).setQuery("Arena", true);
        idle();
        GridView results = menu.findViewById(R.id.i2);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        idle();
        // The single result for "Arena" is channel 202 in category 20; opening it also removes the
        // overlay tagged "search".
        assertPlays(20, 202);
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("search"));
    }

    @Test
    public void backClosesTheRecentsOverlayThenThePanelThenLeavesOnASecondPressWithinTwoSeconds()
            throws InterruptedException {
        openPanel();
        // Entry 5 opens the recents overlay, which is added under the same "search" tag.
        choose(strip(0).getChildAt(0), 5);
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag("search") instanceof ChannelRecentsFragment);
        // Each back press removes one layer: first the overlay, then the panel.
        for (String shown : new String[]{"search", "livetv_categories"}) {
            menu.onBackPressed();
            idle();
            assertNull(menu.getSupportFragmentManager().findFragmentByTag(shown));
        }
        // On the bare menu the first press only shows toast dy.
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.dy), ShadowToast.getTextOfLatestToast());
        // Real time is slept rather than looper time, so more than two seconds pass before the
        // next press.
        Thread.sleep(2100);
        menu.onBackPressed();
        // After the window has passed the press counts as a first press again, and only the quick
        // press that follows finishes the menu.
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void opensVodSettingsTheAppListAndSystemSettings() {
        start();
        // Buttons and targets are paired by index, and each started() call takes one intent off
        // the queue for the next iteration.
        int[] buttons = {R.id.kq, R.id.bs, R.id.ak, R.id.ib};
        String[] targets = {MovieCategoryActivity.class.getName(), SettingsActivity.class.getName(),
                AppListActivity.class.getName(), Settings.ACTION_SETTINGS};
        for (int i = 0; i < buttons.length; i++) {
            click(menu.findViewById(buttons[i]));
            started(targets[i]);
        }
        // Not the default home app: the app-list and system-settings buttons are hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ak).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.ib).getVisibility());
    }

    @Test
    public void appListStartsAnotherAppButNeverListsItself() {
        // An extra launcher activity is registered so the package manager's launcher query has
        // something besides the app itself.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
        GridView grid = apps.findViewById(R.id.aj);
        // Only the registered activity is listed; the app's own launcher entry is left out.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(notes, shadowOf(apps).getNextStartedActivity().getComponent());
    }

    @Test
    public void asksTheNewsQuestionOnlyOnce() {
        start();
        // The first start shows the news question; accepting it stores subscribe_to_news as true.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("subscribe_to_news", false));
        start();
        // getShownDialogs counts every dialog shown in the test, so a count of 1 after the second
        // start means the question was not asked again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aNewLanguageIsStoredAndRecreatesTheMenuInIt() {
        start();
        ((Spinner) menu.findViewById(R.id.eq)).setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("lt", app.getSettings().getLocale());
        assertEquals("lt", app.getResources().getConfiguration().locale.getLanguage());
        // The old instance is destroyed by the recreation in the new language.
        assertTrue(menu.isDestroyed());
    }

    @Test
    public void liveTvTileOpensTheLiveScreenOnALongPressOrInMenuModeOne() {
        // A long press starts LiveTvActivity directly, without the panel.
        start().findViewById(R.id.f9).performLongClick();
        started(LiveTvActivity.class.getName());

        // commit() writes at once, so the next start() already reads menu_mode 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("menu_mode", "1").commit();
        click(start().findViewById(R.id.f9));
        started(LiveTvActivity.class.getName());
        // In menu mode 1 the click starts the live screen and the panel fragment is never added.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("livetv_categories"));
    }

    @Test
    public void panelOpensOnTheCategoryOfTheLastWatchedChannel() {
        ChannelStatistics statistics = new ChannelStatistics();
        // Starting and then cancelling tracking of channel 201 is expected to make it the last
        // watched, so the panel opens on its category.
        statistics.startTracking(DbQueries.findChannelByRemoteId(201));
        statistics.cancelTracking(DbQueries.findChannelByRemoteId(201));
        openPanel();
        assertEquals("Sports", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void hearsAServerChangeAndWithoutASessionGoesToTheStartScreen() {
        start().sendBroadcast(new Intent("net.dradelio.android.action.SERVER_SELECTED"));
        idle();
        // Text of ca after the broadcast: the app name and version, then a line saying no server
        // is selected.
        assertEquals("StreamBox 2.5.9\nNo server selected", ((TextView) menu.findViewById(R.id.ca)).getText().toString());

        // With the session cleared, a new menu finishes right away and starts InitActivity.
        app.getApi().resetSession(app);
        assertTrue(start().isFinishing());
        started(InitActivity.class.getName());
    }
}
