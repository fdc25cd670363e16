/*
 * Drives SettingsActivity under Robolectric against the panel that control() talks to, which is
 * put back to its starting state before every test. setUp logs in through the app's ApiPresenter,
 * and each test then opens one page by clicking a position in the activity's header list. The test
 * works the page's preferences, dialogs and views, and checks the effect in Preferences, the local
 * database, the panel's state(), toasts and started intents. The helpers share the controller and
 * token fields, so open must run before page, summary, click or next. tearDown undoes the
 * process-wide locale and time zone that some tests change.
 */
package net.dradelio.android.activities;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.state;
import static net.dradelio.android.start.StandInControl.userOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.google.gson.JsonElement;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.main.LoginActivity;
import net.dradelio.android.activities.main.UpdateActivity;
import net.dradelio.android.remake.RemakeActivity;
import net.dradelio.android.services.ChannelUpdateService;
import net.dradelio.android.start.StandInControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The settings pages, each reached from SettingsActivity's page list, against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private QHDApplication app;
    private ApiPresenter api;
    private Preferences prefs;
    /**
     * Latest session token from the API, kept current by the listener set in setUp; the logout
     * tests copy it first so userOf can check that exact session afterwards.
     */
    private String token;
    /**
     * Controller of the activity most recently started by open; tests use it to pause, stop and
     * destroy that screen before a reply arrives.
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void setUp() {
        // Sent before any login so every test begins from the same panel state, whatever earlier
        // tests bought or changed.
        control("reset");
        app = (QHDApplication) RuntimeEnvironment.getApplication();
        api = app.getApi();
        prefs = app.getSettings();
        // Registered before login so the token handed out by that login is captured as well.
        api.setTokenListener(t -> token = t);
        login("lt-anna-0001");
    }

    /**
     * Waits for the API to report completion; the result code passed to onResult is ignored, so
     * the wait ends only when onComplete runs.
     */
    private void login(String loginToken) {
        // A one-element array lets the anonymous callback set a flag that the await lambda reads.
        final boolean[] done = {false};
        api.setViewListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode, String message) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        // login() takes no token argument, so the token is saved in preferences before the call.
        prefs.saveLoginToken(new LoginResponse(0, loginToken));
        api.login();
        await("login", () -> done[0]);
    }

    @After
    public void tearDown() {
        // LocaleChanger state outlives the activity, so the language page's switch would otherwise
        // carry into later tests.
        com.franmontiel.localechanger.LocaleChanger.setLocale(new Locale("en"));
        // Passing null makes the next TimeZone.getDefault read the zone from the system again,
        // undoing the order test's GMT offset.
        TimeZone.setDefault(null);
    }

    /** Stores the panel's servers as InitActivity does (the first one selected). */
    private void loadServers() {
        // A generic array cannot be created directly, hence the raw List array holding the single
        // reply.
        final List<Server>[] servers = new List[1];
        api.getServers(new Callback<List<Server>>() {
            @Override
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                servers[0] = response.body();
            }

            @Override
            public void onFailure(Call<List<Server>> call, Throwable t) {
            }
        });
        await("servers", () -> servers[0] != null);
        // Old server rows are deleted first, so only this reply is stored and exactly one row is
        // selected; get(0) throws if the panel returns no servers.
        new Delete().from(Server.class).execute();
        servers[0].get(0).setSelected(true);
        for (Server server : servers[0]) {
            server.save();
        }
    }

    private void loadChannels() {
        StandInControl.loadChannels(api);
    }

    /** Starts the screen and opens a page from its page list. */
    private SettingsActivity open(int position) {
        // setup() runs create, start and resume, so the header list is laid out before it is
        // clicked.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        ListView headers = activity.findViewById(R.id.e2);
        // The clicked position also serves as the row id, and no row view is passed.
        headers.performItemClick(null, position, position);
        // Idling the main looper lets the fragment transaction commit, so page() finds the new
        // fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment page(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dz);
    }

    private static String summary(SettingsActivity activity, String key) {
        // findPreference returns null for an unknown key, which would throw here; only a null
        // summary is handled.
        CharSequence summary = ((PreferenceFragmentCompat) page(activity)).findPreference(key).getSummary();
        return summary == null ? null : summary.toString();
    }

    private static void click(SettingsActivity activity, String key) {
        ((PreferenceFragmentCompat) page(activity)).findPreference(key).performClick();
        // Idling lets any dialog or posted work caused by the click finish before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the list dialog shown last. */
    private static void choose(int index) {
        // Assumes the latest dialog is an AlertDialog with a list, as the list preference dialogs
        // opened by click() are.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent next(SettingsActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once this way.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void accountPageShowsTheMemberEditsTheNameAndLogsOut() {
        SettingsActivity activity = open(0);
        // Member data arrives asynchronously; the other summaries are read only after the username
        // has appeared.
        await("member", () -> "anna".equals(summary(activity, "text_username")));
        assertEquals("Anna Berg", summary(activity, "text_name"));
        assertEquals("anna@mail.example", summary(activity, "text_mail"));
        assertEquals("3", summary(activity, "text_movie_ticket"));
        PreferenceCategory packages = (PreferenceCategory) ((PreferenceFragmentCompat) page(activity)).findPreference("packages_list");
        assertEquals(3, packages.getPreferenceCount());
        assertEquals("Sports", packages.getPreference(1).getTitle());
        Spanned ended = (Spanned) packages.getPreference(1).getSummary();
        // The second package's summary must be a Spanned carrying exactly one ForegroundColorSpan.
        assertEquals(1, ended.getSpans(0, ended.length(), ForegroundColorSpan.class).length);
        assertEquals(activity.getString(R.string.eo), packages.getPreference(2).getSummary());

        click(activity, "text_name");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Anna Lind");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edit is checked twice: first in the panel's stored account, then on the page once it
        // has reloaded.
        await("name stored", () -> account("anna").get("trueName").getAsString().equals("Anna Lind"));
        await("page refreshed", () -> "Anna Lind".equals(summary(activity, "text_name")));

        // Copied before logout, while the token still names the session being ended.
        String session = token;
        click(activity, "button_logout");
        await("logged out", activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        // userOf returning null for the old token shows the panel ended that session, not just the
        // local screen.
        assertNull(userOf(session));
    }

    /**
     * Linear search over the panel's accounts by name; returns null when none matches.
     */
    private static com.google.gson.JsonObject account(String name) {
        for (JsonElement a : state().getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("name").getAsString().equals(name)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void serverPagePicksServerPlayerAndCastAndUpdatesChannels() {
        // Servers must be stored before the page opens, since the server list dialog is built from
        // the database.
        loadServers();
        SettingsActivity activity = open(1);
        // Row 1 of the stored servers is expected to be the same server as entry 1 of the dialog.
        Server second = DbQueries.getServers(true).get(1);
        click(activity, "server");
        choose(1);
        assertEquals(second.getName(), summary(activity, "server"));
        assertEquals(second.getRemoteId(), DbQueries.findSelectedServer().getRemoteId());
        // The API's selected server is compared with the IP, so choosing a server also repoints
        // the API.
        assertEquals(second.getIp(), api.getSelectedServer());

        click(activity, "player");
        choose(0);
        assertEquals(0, prefs.getPlayer());
        assertEquals("Native player", summary(activity, "player"));
        click(activity, "player_ratio");
        choose(1);
        assertEquals(1, prefs.getPlayerRatio());
        click(activity, "caption_size");
        choose(5);
        assertEquals(24, prefs.getCaptionSize());
        click(activity, "caption_style");
        choose(2);
        assertEquals(2, prefs.getCaptionStyle());

        // memo_cast is a toggle, and a single click is expected to turn it on.
        click(activity, "memo_cast");
        assertTrue(prefs.getMemoCast());

        click(activity, "forceUpdate");
        assertEquals("Channels have been updated.", ShadowToast.getTextOfLatestToast());
        // The forced update both shows a toast and starts ChannelUpdateService on the application.
        assertEquals(ChannelUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void languagePageSwitchesTheAppLanguage() {
        SettingsActivity activity = open(2);
        ListView list = activity.findViewById(R.id.language_list);
        // Four languages are listed; entry 1 starts unchecked, and clicking it stores "lt" in both
        // Preferences and LocaleChanger.
        assertEquals(4, list.getAdapter().getCount());
        View lithuanian = list.getAdapter().getView(1, null, list);
        assertFalse(((RadioButton) lithuanian.findViewById(R.id.language_radio)).isChecked());
        lithuanian.performClick();
        assertEquals("lt", prefs.getLocale());
        assertEquals("lt", com.franmontiel.localechanger.LocaleChanger.getLocale().getLanguage());
    }

    @Test
    public void generalPageNewsPriorityCountryUpdateCacheAndTheme() {
        // Channels are loaded first so DbQueries has countries to offer on the priority page.
        loadChannels();
        SettingsActivity activity = open(3);
        click(activity, "subscribe_to_news");
        assertFalse(prefs.isSubscribeToNewsUnset());

        click(activity, "priority");
        List<String> countries = DbQueries.getCountries();
        // Dialog entries are shifted by one from the country list: entry 1 picks countries.get(0),
        // so entry 0 is something other than a country.
        choose(1);
        assertEquals(countries.get(0), prefs.getPriorityCountry());
        assertEquals(countries.get(0), summary(activity, "priority"));

        click(activity, "clear_cache");
        assertEquals("Successfully cleared cache", ShadowToast.getTextOfLatestToast());

        // Set before the click, so the update check sees version code 50, while the about page
        // shows build 49.
        control("version?code=50");
        click(activity, "check_update");
        await("update", activity::isFinishing);
        Intent update = next(activity);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getStringExtra("url").startsWith("1"));
    }

    @Test
    public void repliesAfterLeavingTheScreenStillOfferTheUpdateAndLogOut() {
        control("version?code=50");
        SettingsActivity general = open(3);
        ((PreferenceFragmentCompat) page(general)).findPreference("check_update").performClick();
        controller.pause().stop().destroy();
        // peekNextStartedActivity leaves the intent in place, so next() can still read it after
        // the wait.
        await("update", () -> shadowOf(general).peekNextStartedActivity() != null);
        assertEquals(UpdateActivity.class.getName(), next(general).getComponent().getClassName());

        SettingsActivity account = open(0);
        await("member", () -> "anna".equals(summary(account, "text_username")));
        String session = token;
        ((PreferenceFragmentCompat) page(account)).findPreference("button_logout").performClick();
        controller.pause().stop().destroy();
        // Both the panel's logout and the LoginActivity start must happen, even though the screen
        // was destroyed first.
        await("logged out", () -> userOf(session) == null && shadowOf(account).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(account).getComponent().getClassName());
    }

    @Test
    public void themeChangeRestartsIntoThatHome() {
        SettingsActivity activity = open(3);
        click(activity, "theme");
        choose(0);
        // Choosing theme 0 finishes the screen at once, with no waiting, and starts
        // ThemeSelectorActivity.
        assertTrue(activity.isFinishing());
        Intent restart = next(activity);
        assertEquals(ThemeSelectorActivity.class.getName(), restart.getComponent().getClassName());
        // The selector is started from the exact restart intent, and it should pass on to
        // RemakeActivity for this theme.
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class, restart).setup().get();
        assertEquals(RemakeActivity.class.getName(),
                shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinChangeChecksOldPinLengthAndConfirmation() {
        SettingsActivity activity = open(3);
        click(activity, "parent_control");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText oldPin = dialog.findViewById(R.id.c5), newPin = dialog.findViewById(R.id.g3),
                confirm = dialog.findViewById(R.id.g4);
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        oldPin.setText("1111");
        newPin.setText("1234");
        confirm.setText("1234");
        ok.performClick();
        assertEquals(activity.getString(R.string.bh), oldPin.getError().toString());
        oldPin.setText("0000");
        newPin.setText("123");
        ok.performClick();
        assertEquals(activity.getString(R.string.h3), newPin.getError().toString());
        newPin.setText("1234");
        confirm.setText("1235");
        ok.performClick();
        assertEquals(activity.getString(R.string.bo), confirm.getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(Preferences.sha1("0000"), prefs.getPassword());

        confirm.setText("1234");
        ok.performClick();
        // Only when all three checks pass does the dialog close and the SHA-1 of the new PIN
        // replace the old one.
        assertFalse(dialog.isShowing());
        assertEquals(Preferences.sha1("1234"), prefs.getPassword());
    }

    @Test
    public void aboutPageShowsVersionAndLogo() {
        // Page positions here are 0, 1, 2, 3, 5, 6 and 7; position 4 is not opened by these tests.
        SettingsActivity activity = open(6);
        TextView version = activity.findViewById(R.id.version_text);
        assertEquals("Version 2.5.9_49", version.getText().toString());
        View logo = activity.findViewById(R.id.about_logo);
        await("logo", () -> logo.getVisibility() == View.VISIBLE);
    }

    @Test
    public void reportPageWritesAMail() {
        SettingsActivity activity = open(7);
        // Opening this page starts the mail chooser straight away, so the first started activity
        // is the chooser.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The @ in the mailto address appears percent-encoded as %40 in the URI string.
        assertTrue(mail.getData().toString().startsWith("mailto:info%40exampletv.example?subject="));
        assertTrue(mail.getData().getQuery().contains("net.dradelio.android:2.5.9"));
    }

    /** Opens the order page and waits for the durations of the first package. */
    private RecyclerView orderPage(SettingsActivity activity) {
        View progress = activity.findViewById(R.id.progress_bar);
        // Rows are read only after the progress bar is gone and the RecyclerView has laid out
        // children; findViewHolderForAdapterPosition returns null for rows not laid out.
        await("orders", () -> progress.getVisibility() == View.GONE);
        RecyclerView durations = activity.findViewById(R.id.duration_list);
        await("rows", () -> durations.getChildCount() > 0);
        return durations;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Taps a duration and returns the payment it starts, confirming the dialog if one comes. */
    private Intent buy(SettingsActivity activity, RecyclerView durations, int row, boolean confirm) {
        // Dialogs are counted beforehand because earlier dialogs stay recorded; only a rise in the
        // count shows that this tap opened one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        durations.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(confirm, ShadowDialog.getShownDialogs().size() > dialogs);
        if (confirm) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Intent payment = next(activity);
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        return payment;
    }

    /** Runs PaymentActivity with the PayPal stand-in's answer and waits until it is done. */
    private static PaymentActivity pay(Intent intent) {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult paypal = shadowOf(payment).getNextStartedActivityForResult();
        Activity sdk = Robolectric.buildActivity(com.paypal.android.sdk.payments.PaymentActivity.class, paypal.intent).setup().get();
        shadowOf(payment).receiveResult(paypal.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        await("payment done", payment::isFinishing);
        return payment;
    }

    /**
     * Number of purchases the panel has recorded, read from its state.
     */
    private static int purchases() {
        return state().getAsJsonArray("purchases").size();
    }

    @Test
    public void orderPageListsPackagesDurationsAndPricesAndPayingIsCancelled() {
        // A zone where it is now 14:xx, so a 12-hour clock would show 02:xx
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (14 - utcHour + 24) % 24));
        SettingsActivity activity = open(5);
        RecyclerView durations = orderPage(activity);
        TabLayout tabs = activity.findViewById(R.id.pager_tab_strip);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sports", tabs.getTabAt(1).getText());
        assertEquals(3, durations.getAdapter().getItemCount());
        // The hour may be 14 or 15 because the clock can pass the hour between setting the zone
        // and drawing the row.
        assertTrue(text(durations, 0, R.id.duration_title),
                Pattern.matches("30 days \\(until \\d{4}-\\d\\d-\\d\\d 1[45]:\\d\\d\\)", text(durations, 0, R.id.duration_title)));
        assertEquals("9.99 EUR\n21%", text(durations, 0, R.id.duration_price));
        assertEquals("10%", text(durations, 1, R.id.duration_discount));
        // The total is the price plus 21%: 9.99 × 1.21 = 12.0879, shown rounded as 12.09.
        assertEquals("Total: 12.09 EUR", text(durations, 0, R.id.duration_total));

        Intent payment = buy(activity, durations, 0, true);
        assertEquals("11", payment.getStringExtra("duration_id"));
        pay(payment);
        assertEquals(activity.getString(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast());
        // A cancelled PayPal result records no purchase on the panel.
        assertEquals(0, purchases());
    }

    @Test
    public void purchaseNeedsBothPayPalAndThePaymentsHost() {
        SettingsActivity activity = open(5);
        RecyclerView durations = orderPage(activity);
        Intent payment = buy(activity, durations, 1, true);

        // approveNextPayment covers one payment only: the second pay() below, made without it,
        // ends as cancelled.
        com.paypal.android.sdk.payments.PaymentActivity.approveNextPayment();
        pay(payment);
        // PayPal approved, but the panel has not yet been told to accept, so the app reports a
        // refusal.
        assertEquals(activity.getString(R.string.payment_refused), ShadowToast.getTextOfLatestToast());
        // Sent to the panel so the next payment by anna is accepted.
        control("paid?user=anna");
        pay(payment);
        assertEquals(activity.getString(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(0, purchases());

        com.paypal.android.sdk.payments.PaymentActivity.approveNextPayment();
        PaymentActivity paid = pay(payment);
        assertEquals(activity.getString(R.string.payment_done), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertEquals(1, purchases());
        // The stored purchase text must contain a custom field with value "12", the durationarow 1
        // was bought with.
        assertTrue(state().getAsJsonArray("purchases").get(0).getAsJsonObject().get("purchase").getAsString()
                .contains("\"custom\":\"12\""));
    }

    @Test
    public void aShortPackageNeedsNoConfirmation() {
        // A second account, whose first duration is tapped without any confirmation dialog
        // appearing.
        login("lt-boris-0001");
        SettingsActivity activity = open(5);
        buy(activity, orderPage(activity), 0, false);
    }
}
