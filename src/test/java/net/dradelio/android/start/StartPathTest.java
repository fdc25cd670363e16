/*
 * Drives the app's start path end to end under Robolectric. Each test launches an activity through
 * AppHost, then steps the main looper with runUntil until a condition holds, or with runFor for a
 * fixed time. It then checks the top activity, the service starts and other-app intents the host
 * recorded, the broadcasts, the database and the preferences. The panel the app talks to is set
 * only through control(): it is reset before each test, a MAC binding makes a start log in by
 * itself, and other commands change what it offers. Each test gets its own app, whose channel
 * table starts empty.
 */
package net.dradelio.android.start;

import static net.dradelio.android.start.StandInControl.control;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.google.gson.GsonBuilder;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.LiveTvActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.activities.ThemeSelectorActivity;
import net.dradelio.android.activities.main.InitActivity;
import net.dradelio.android.activities.main.LoginActivity;
import net.dradelio.android.activities.main.MainMenuActivity;
import net.dradelio.android.activities.main.SetupActivity;
import net.dradelio.android.activities.main.UpdateActivity;
import net.dradelio.android.activities.movies.MovieCategoryActivity;
import net.dradelio.android.remake.RemakeActivity;
import net.dradelio.android.services.ChannelUpdateService;
import net.dradelio.android.services.SelectServerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.Function;
import java.util.zip.ZipFile;

/** The start from the launcher through InitActivity, and its services, against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * JUnit makes a new instance for every test, so each test has its own AppHost and the app, API
     * and preferences that come with it.
     */
    private final AppHost host = new AppHost();
    private final QHDApplication app = (QHDApplication) host.app;
    private final ApiPresenter api = app.getApi();
    private final Preferences prefs = app.getSettings();

    @Before
    public void setUp() {
        // Tests change the panel, for example with device bindings or the offered version, so it
        // is reset before each one.
        control("reset");
    }

    /**
     * Binds the MAC the app reports to an account; a start then logs in without the login screen,
     * as the first two tests show.
     */
    private void deviceOf(String user) {
        control("mac?mac=" + api.getMacAddress2() + "&user=" + user);
    }

    /**
     * Looks through every service start the host recorded; an intent without the update_now extra
     * counts as false.
     */
    private boolean channelSyncStartedWithUpdateNow() {
        for (Intent intent : host.startedServices) {
            if (intent.getComponent().getClassName().equals(ChannelUpdateService.class.getName())
                    && intent.getBooleanExtra("update_now", false)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aKnownDeviceStartsToTheHomeScreenOfItsTheme() {
        deviceOf("anna");
        Activity launcher = host.launch(ThemeSelectorActivity.class);
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        // The launcher only routes, so once home is up it has finished.
        assertTrue(launcher.isFinishing());
        // Seven channels and two servers are what the panel serves for this account, and they are
        // loaded on the way home.
        assertEquals(7, new Select().from(Channel.class).execute().size());
        assertEquals(2, DbQueries.getServers(false).size());
        // The channels were already loaded before home, so the service is not asked to sync at
        // once.
        assertFalse(channelSyncStartedWithUpdateNow());

        // The theme setting is kept as a string; with "0" the launcher routes to RemakeActivity
        // instead.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "0").commit();
        // Built directly rather than through the host; setup() runs create, start and resume,
        // which is enough for the launcher to start its target and finish.
        Activity router = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        assertEquals(RemakeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());
    }

    @Test
    public void anUnknownDeviceStartsToTheLoginScreen() {
        // Without deviceOf the MAC is unbound after the reset, so the start ends at the login
        // screen and nothing logs in.
        host.launch(ThemeSelectorActivity.class);
        host.runUntil("login screen", () -> host.top() instanceof LoginActivity);
        assertFalse(api.isLoggedIn());
    }

    /** A login on the login screen, then the PIN wizard, ends as the start does: servers, channels, a home that plays. */
    private void logsInOnTheLoginScreen(int option, int[] fields, String... texts) {
        host.launch(ThemeSelectorActivity.class);
        host.runUntil("login screen", () -> host.top() instanceof LoginActivity);
        Activity login = host.top();
        // The option's click builds the login form; the wait below holds until the form's login
        // button exists.
        login.findViewById(option).performClick();
        host.runUntil("login form", () -> login.findViewById(R.id.login_button) != null);
        // fields and texts pair by index, so texts needs at least as many entries as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) login.findViewById(fields[i])).setText(texts[i]);
        }
        login.findViewById(R.id.login_button).performClick();
        host.runUntil("PIN wizard", () -> host.top() instanceof SetupActivity);
        Activity wizard = host.top();
        wizard.findViewById(R.id.b3).performClick();
        // Half a second lets the wizard move on after this click. Then the same PIN, 2580, goes
        // into both fields; it is the value the code-login test later finds stored as its SHA-1.
        host.runFor(Duration.ofMillis(500));
        ((EditText) wizard.findViewById(R.id.cp)).setText("2580");
        ((EditText) wizard.findViewById(R.id.cq)).setText("2580");
        ((ViewGroup) wizard.findViewById(R.id.ko)).getChildAt(1).findViewById(R.id.b3).performClick();
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        assertEquals(7, new Select().from(Channel.class).execute().size());
        // The server marked selected in the database and the one the API holds as selected must
        // agree.
        assertEquals(DbQueries.findSelectedServer().getIp(), api.getSelectedServer());

        host.top().findViewById(R.id.f9).performLongClick();
        host.runUntil("live screen", () -> host.top() instanceof LiveTvActivity);
        Activity tv = host.top();
        ListView channels = tv.findViewById(R.id.channels);
        assertTrue(channels.getCount() > 0);
        // Clicks the first channel through the list's item listener, with no row view.
        channels.performItemClick(null, 0, 0);
        // Playback counts as started once surfaceHide turns INVISIBLE.
        host.runUntil("playing", () -> tv.findViewById(R.id.surfaceHide).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aLoginByCodeOnTheLoginScreenEndsAtAHomeThatPlays() {
        logsInOnTheLoginScreen(R.id.option_code, new int[]{R.id.edit_code}, "482915");
        // The account page names the login by the user's name; the wizard's PIN stays in force.
        host.top().finish();
        // Closing the live screen, which the helper left on top, brings home back.
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        host.top().findViewById(R.id.bs).performClick();
        // Only the code was typed, so the account name recorded here comes from the panel's answer
        // to that code.
        host.runUntil("account page", () -> prefs.getLastLogin().equals("anna"));
        assertEquals(Preferences.sha1("2580"), prefs.getPassword());
    }

    @Test
    public void aLoginByNameOnTheLoginScreenEndsAtAHomeThatPlays() {
        // A name login fills two fields, in the order given.
        logsInOnTheLoginScreen(R.id.option_username, new int[]{R.id.edit_username, R.id.cp}, "boris", "boris-pass");
    }

    /** A text of the screen that the home screen opens, read once it is up; then the screen is closed. */
    private String textOf(Activity home, Runnable open, Class<? extends Activity> screen, Function<Activity, Object> text) {
        open.run();
        host.runUntil(screen.getSimpleName(), () -> screen.isInstance(host.top()));
        Activity opened = host.top();
        // 300 ms more lets texts that are set after the screen starts be in place before the read.
        host.runFor(Duration.ofMillis(300));
        // toString turns whatever the reader returns, a CharSequence or an adapter item, into the
        // compared text.
        String shown = text.apply(opened).toString();
        opened.finish();
        // Waits for this same home instance, not just any MainMenuActivity, so a recreated home
        // keeps it waiting.
        host.runUntil("home", () -> host.top() == home);
        return shown;
    }

    /** The home screen's live TV tile, the live screen, the film catalogue and the settings. */
    private String[] textsOfTheScreens(Activity home) {
        // The order of the four texts is the column order of the language test's expected rows.
        return new String[]{((TextView) home.findViewById(R.id.f9)).getText().toString(),
                textOf(home, () -> home.findViewById(R.id.f9).performLongClick(), LiveTvActivity.class,
                        tv -> ((TextView) tv.findViewById(R.id.buttonLeft)).getText()),
                textOf(home, () -> home.findViewById(R.id.kq).performClick(), MovieCategoryActivity.class,
                        films -> ((TextView) films.findViewById(R.id.i0)).getHint()),
                textOf(home, () -> home.findViewById(R.id.bs).performClick(), SettingsActivity.class,
                        settings -> ((ListView) settings.findViewById(R.id.e2)).getAdapter().getItem(0))};
    }

    /** A language picked on the home screen or the settings page shows on every screen and at the next start. */
    @Test
    public void aLanguagePickedAtHomeOrInSettingsShowsOnEveryScreen() {
        deviceOf("anna");
        host.launch(ThemeSelectorActivity.class);
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        // Rows 0 to 2 match the spinner's entries 1 to 3, and row 3 matches its entry 0; so pass i
        // = 0 picks entry 1 and expects row 0.
        String[][] expected = {
                {"Tiesioginė TV", "Ankstesnė", "Ieškoti", "Paskyra"},
                {"Прямой эфир", "Предыдущая", "Поиск", "Учётная запись"},
                {"TV en direct", "Précédente", "Rechercher", "Compte"},
                {"Live TV", "Previous", "Search", "Account"}};
        for (int i = 0; i < expected.length - 1; i++) {
            Activity home = host.top();
            ((Spinner) home.findViewById(R.id.eq)).setSelection(i + 1);
            // A pick recreates home, so the wait is for a new MainMenuActivity instance, not the
            // old one.
            host.runUntil("home recreated", () -> host.top() != home && host.top() instanceof MainMenuActivity);
            assertArrayEquals(expected[i], textsOfTheScreens(host.top()));
        }
        // English, the spinner's first entry, picked on the settings page holds at home and at the next start.
        Activity home = host.top();
        home.findViewById(R.id.bs).performClick();
        host.runUntil("settings", () -> host.top() instanceof SettingsActivity);
        ((ListView) host.top().findViewById(R.id.e2)).performItemClick(null, 2, 2);
        host.runUntil("language page", () -> host.top().findViewById(R.id.language_list) != null);
        ListView languages = host.top().findViewById(R.id.language_list);
        // The adapter's row view for entry 0 is built and clicked itself, which reaches a listener
        // on the row rather than the list's item listener.
        languages.getAdapter().getView(0, null, languages).performClick();
        host.runFor(Duration.ofMillis(300));
        host.top().finish();
        host.runUntil("home recreated", () -> host.top() != home && host.top() instanceof MainMenuActivity);
        host.runFor(Duration.ofMillis(300));
        assertArrayEquals(expected[3], textsOfTheScreens(host.top()));
        // A fresh launch shows that the choice was stored, not only held by the running screens.
        host.launch(ThemeSelectorActivity.class);
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        assertEquals(expected[3][0], ((TextView) host.top().findViewById(R.id.f9)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The panel now offers version code 50, which the start takes as a newer app.
        control("version?code=50");
        host.launch(ThemeSelectorActivity.class);
        // otherApps collects the intents meant for other apps, such as the system installer.
        host.runUntil("installer", () -> !host.otherApps.isEmpty());
        Intent install = host.otherApps.get(0);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The APK is handed over as a content URI under the app's own provider authority, pointing
        // at the file in its external cache.
        assertEquals("content://net.dradelio.android.provider/external_cache/app-release.apk", install.getData().toString());
        // The downloaded file is a real zip, and the panel's package carries a version.txt entry.
        try (ZipFile apk = new ZipFile(new File(app.getExternalCacheDir(), "app-release.apk"))) {
            assertTrue(apk.getEntry("version.txt") != null);
        }
        assertTrue(host.top() == null || !(host.top() instanceof UpdateActivity));

        // A download that fails hands nothing to the installer.
        host.otherApps.clear();
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from the application
        // context rather than from an activity.
        app.startActivity(new Intent(app, UpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("url", "1https://panel.example/app/apk/missing.apk"));
        // The 100 ms step lets UpdateActivity come up first; without it, the wait below could end
        // before the download even starts.
        host.runFor(Duration.ofMillis(100));
        host.runUntil("download ended", () -> !(host.top() instanceof UpdateActivity));
        assertTrue(host.otherApps.isEmpty());
    }

    @Test
    public void channelUpdateServiceReloadsTheChannelsOnlyWhenLoggedIn() {
        // Not logged in yet, so the service runs but leaves the channel table empty.
        ChannelUpdateService.start(app, true);
        host.runFor(Duration.ofSeconds(1));
        assertEquals(0, new Select().from(Channel.class).execute().size());

        // A saved login token lets api.login() log in without the login screen.
        prefs.saveLoginToken(new LoginResponse(0, "lt-boris-0001"));
        api.login();
        host.runUntil("login", api::isLoggedIn);
        ChannelUpdateService.start(app, true);
        host.runUntil("channel update", () -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("net.dradelio.android.actions.ACTION_CHANNEL_UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(7, new Select().from(Channel.class).execute().size());
    }

    @Test
    public void theFastestReachableServerIsPickedAndNoServersStopTheService() {
        // 16, 128 and 8 are Modifier.FINAL, TRANSIENT and STATIC, so final fields are skipped as
        // well as the static and transient ones Gson skips by default.
        GsonBuilder gson = new GsonBuilder().excludeFieldsWithModifiers(16, 128, 8);
        Server unreachable = gson.create().fromJson("{ID:1,IP:'stream1.example:9',name:One}", Server.class);
        // Server 1 carries port 9 in its address and starts selected, so the pick must move away
        // from it to server 2.
        unreachable.setSelected(true);
        unreachable.save();
        gson.create().fromJson("{ID:2,IP:'stream2.example',name:Two}", Server.class).save();
        SelectServerService.start(app);
        host.runUntil("server selected", () -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("net.dradelio.android.action.SERVER_SELECTED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, DbQueries.findSelectedServer().getRemoteId());
        assertEquals("stream2.example", api.getSelectedServer());

        new Delete().from(Server.class).execute();
        SelectServerService.start(app);
        // Two recorded starts and no running instance mean the second run has ended; the broadcast
        // count below stays at one.
        host.runUntil("service stopped", () -> host.startedServices.size() == 2 && host.service(SelectServerService.class) == null);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void aSyncOlderThan20MinutesIsLoadedBeforeHomeAndANewerOneLeftToTheService() {
        deviceOf("anna");
        // 65 minutes ago is 3,900,000 ms back, past the 20-minute mark, so the start reloads
        // channels before home and stamps a new time.
        prefs.setLastUpdatedAt(System.currentTimeMillis() - 65 * 60000);
        host.launch(InitActivity.class);
        host.runUntil("home", () -> host.top() instanceof MainMenuActivity);
        assertFalse(channelSyncStartedWithUpdateNow());
        // The stamp falls within the last minute, so this start set it.
        assertTrue(prefs.getLastUpdatedAt() > System.currentTimeMillis() - 60000);

        // 10 minutes is under 20, so home comes first and the reload is left to
        // ChannelUpdateService with update_now.
        prefs.setLastUpdatedAt(System.currentTimeMillis() - 10 * 60000);
        host.launch(InitActivity.class);
        host.runUntil("channel sync by the service", this::channelSyncStartedWithUpdateNow);
    }

    @Test
    public void withoutNetworkItOpensTheSettingsAndStopsWaiting() {
        deviceOf("anna");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, InitActivity sends the user to the system settings and finishes.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity init = host.launch(InitActivity.class);
        host.runUntil("settings", () -> !host.otherApps.isEmpty());
        assertEquals(Settings.ACTION_SETTINGS, host.otherApps.get(0).getAction());
        assertTrue(init.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, five seconds pass without a login, so the finished start does not
        // resume.
        host.runFor(Duration.ofSeconds(5));
        assertFalse(api.isLoggedIn());

        // Left before the countdown ends, it stops waiting too.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Finished at once, before its countdown runs out; ten seconds later no second settings
        // intent has come.
        host.launch(InitActivity.class).finish();
        host.runFor(Duration.ofSeconds(10));
        assertEquals(1, host.otherApps.size());
    }
}
