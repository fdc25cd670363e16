/*
 * Shows a header list of settings pages and swaps the chosen page into a content container.
 * HeaderListFragment reports clicks through PositionListener to onPositionChanged, which maps
 * positions 0 to 7 to preference fragments, the system settings screen, a dialog or a mail
 * chooser. In single-window mode the list and the page sit in separate containers, and the page
 * from the "page" extra opens at start. In multi-window mode the list fills the content container
 * and each page replaces it with a back stack entry. The preference pages read default
 * SharedPreferences, load account data through Retrofit callbacks and read servers and countries
 * from the local database.
 */
package net.dradelio.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Package;
import com.daldatro.android.models.Server;
import com.daldatro.android.models.User;
import com.daldatro.android.models.UserResponse;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;
import com.memo.sdk.MemoTVCastSDK;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.main.UpdateActivity;
import net.dradelio.android.fragments.settings.AboutFragment;
import net.dradelio.android.fragments.settings.LanguageSelectionFragment;
import net.dradelio.android.fragments.settings.OrderPackageFragment;
import net.dradelio.android.listeners.PositionListener;
import net.dradelio.android.services.ChannelUpdateService;

public class SettingsActivity extends BaseActivity implements PositionListener {

    private static final String TAG = "SettingsActivity";

    /**
     * Shared by every page that binds a summary. For a ListPreference it shows the entry label at
     * the index of the stored value, or no summary when the value is not among the entry values.
     * Example: entries {"Auto","Manual"} with values {"0","1"} and value "1" give index 1 and the
     * summary "Manual". Any other preference shows the raw string. Returning true lets the new
     * value be saved.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                // Only the "player" list also reports its chosen value to Firebase Analytics as a
                // user property.
                if (preference.getKey().equals("player")) {
                    FirebaseAnalytics.getInstance(preference.getContext()).setUserProperty("player", stringValue);
                }
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    private FragmentManager fragmentManager;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Set once in onCreate; it picks the layout and decides whether clicking the current page
     * again rebuilds it.
     */
    private boolean inMultiWindow;
    /**
     * -1 matches no position, so the first request always loads a page.
     */
    private int currentPage = -1;

    /**
     * The page number uses the same numbering as onPositionChanged and is read back in onCreate.
     */
    public static Intent createIntent(Context context, int page) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("page", page);
        return intent;
    }

    private void showFragment(Fragment fragment) {
        // Checked again on every call rather than read from the field, so the back stack follows
        // the current window mode.
        boolean inMultiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
        FragmentTransaction ft = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.o, R.anim.p, R.anim.o, R.anim.p)
                .replace(R.id.dz, fragment);
        if (inMultiWindow) {
            // In multi-window mode the page replaces the header list in the same container, so
            // Back must bring the list back; in single-window mode the list stays visible and no
            // entry is needed.
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Attaches summaryUpdater and then calls it once with the stored string, or "" when nothing is
     * stored, so the summary is filled before any change. Because it reads with getString, it
     * suits preferences stored as strings.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryUpdater);
        summaryUpdater.onPreferenceChange(
                preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public void onPositionChanged(int position) {
        // In single-window mode the clicked page is already on screen, so nothing is rebuilt; in
        // multi-window mode the page has replaced the list and must be shown again.
        if (currentPage == position && !inMultiWindow)
            return;

        switch (position) {
            case 0:
                showFragment(new AccountSettingsFragment());
                break;
            case 1:
                showFragment(new ServerSettingsFragment());
                break;
            case 2:
                showFragment(new LanguageSelectionFragment());
                break;
            case 3:
                showFragment(new GeneralSettingsFragment());
                break;
            case 4:
                // Opens the device's own settings screen instead of a fragment.
                startActivityWithAnimation(new Intent(Settings.ACTION_SETTINGS), R.anim.o, R.anim.p);
                break;
            case 5:
                // The payments page opens only while the remote flag "disable_payments" is false;
                // otherwise a dialog is shown. Until a fetch is activated, the flag comes from the
                // defaults set in onCreate.
                if (!remoteConfig.getBoolean("disable_payments")) {
                    showFragment(new OrderPackageFragment());
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.gb)
                            .setMessage(R.string.c5)
                            .show();
                }
                break;
            case 6:
                showFragment(new AboutFragment());
                break;
            case 7:
                Intent sendTo = new Intent(Intent.ACTION_SENDTO);
                sendTo.setType("text/plain");
                // Each text piece is encoded on its own and the pieces are joined with "%0A", an
                // encoded line break, so the body keeps a blank line after each numbered question.
                sendTo.setData(Uri.parse("mailto:"
                        + Uri.encode("info@exampletv.example")
                        + "?subject="
                        + Uri.encode("ExampleTV Application Report")
                        + "&body="
                        + Uri.encode("Please fill the points:")
                        + "%0A"
                        + Uri.encode("1. What channel/movie were you watching?")
                        + "%0A%0A"
                        + Uri.encode("2. What went wrong?")
                        + "%0A%0A"
                        + Uri.encode("3. What were you trying to do?")
                        + "%0A%0A"
                        + Uri.encode("Application version: net.dradelio.android:2.5.9")
                )
                );
                // The chooser lets the user pick which mail app handles the report.
                startActivity(Intent.createChooser(sendTo, "Send Report"));
                break;
        }
        // Position 7 hands off to another app and leaves the shown page in place, so currentPage
        // keeps the page that is still visible.
        if (position != 7)
            this.currentPage = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inMultiWindow = false;
        // isInMultiWindowMode exists only from API 24 (N); on older devices the flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            inMultiWindow = isInMultiWindowMode();
        }

        setContentView(inMultiWindow ? R.layout.ac : R.layout.ab);
        fragmentManager = getSupportFragmentManager();

        // Reports this activity as the current screen to Firebase Analytics.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, null);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is off here, so the branch below is skipped and fetched values are cached
        // for 600 seconds (10 * 60).
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        long cacheExpiration = 10 * 60; // 10 minutes
        if (configSettings.isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // The values in this XML resource answer every read until fetched values are activated.
        remoteConfig.setDefaults(R.xml.e);

        // The fetch runs asynchronously and values are activated only on success, so the
        // onPositionChanged call below, made in this same onCreate, sees the values that were
        // active before this fetch finished.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                });

        // In single-window mode the requested page opens at once, page 0 when no extra is given;
        // in multi-window mode only the header list is shown at first.
        if (!inMultiWindow) {
            onPositionChanged(getIntent().getIntExtra("page", 0));
        }

        // In multi-window mode the list goes into the same container that showFragment replaces;
        // otherwise it gets its own container.
        fragmentManager.beginTransaction()
                .replace(inMultiWindow ? R.id.dz : R.id.e3,
                        new HeaderListFragment())
                .commit();
    }

    /**
     * Loads nothing by itself; subclasses add their XML in onCreate through
     * addPreferencesFromResource.
     */
    public static class BasePreferenceFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        /**
         * Sets the stored text and the visible summary together, so the summary shows the value
         * without a change listener.
         */
        protected void setEditTextValue(EditTextPreference preference, String value) {
            preference.setText(value);
            preference.setSummary(value);
        }
    }

    /**
     * Wraps the preference list in a FrameLayout with a centred spinner, and showLoading switches
     * which of the two is visible. The loading field records the requested state, so a call made
     * before the view exists (ready still false) takes effect when onCreateView runs.
     */
    public static class LoadingPreferenceFragment extends BasePreferenceFragment {

        private ProgressBar progressBar;
        private LinearLayout contentLayout;
        private boolean ready = false;
        private boolean loading = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast requires the root view built by the preference fragment to be a
            // LinearLayout.
            contentLayout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
            FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.addView(contentLayout);
            progressBar = new ProgressBar(getContext());
            FrameLayout.LayoutParams frameParams;
            frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameParams.gravity = Gravity.CENTER;
            frameLayout.setLayoutParams(frameParams);

            frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(frameParams);
            frameLayout.addView(progressBar);
            // ready is set before replaying the stored state. Example: AccountSettingsFragment
            // calls showLoading(true) in onCreate, before any view exists; only loading becomes
            // true, and this call then shows the spinner and hides the content.
            ready = true;
            showLoading(loading);
            return frameLayout;
        }

        protected void showLoading(boolean b) {
            if (ready) {
                if (b) {
                    progressBar.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the content's space in the layout while the
                    // spinner is shown.
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
            loading = b;
        }
    }

    /**
     * Shows the account page. onCreate loads the XML, wires logout and the name field, and asks
     * the API for member info; onResponse fills the summaries and rebuilds the package list. The
     * fragment is also the callback for updateMemberName, so the reply to a name change goes
     * through onResponse as well.
     */
    public static class AccountSettingsFragment extends LoadingPreferenceFragment implements Preference.OnPreferenceChangeListener, Callback<UserResponse> {
        private Preference usernamePref;
        private EditTextPreference namePref;
        private Preference mailPref, logoutPref;
        private ApiPresenter apiSession;
        private PreferenceCategory packagesCategory;
        private Preference ticketPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.b);

            if (getView() != null)
                getView().setVisibility(View.INVISIBLE);
            usernamePref = findPreference("text_username");
            namePref = (EditTextPreference) findPreference("text_name");
            mailPref = findPreference("text_mail");
            logoutPref = findPreference("button_logout");
            packagesCategory = (PreferenceCategory) findPreference("packages_list");
            ticketPref = findPreference("text_movie_ticket");
            // A successful logout reply calls the activity's logout; a failed reply or a network
            // failure shows a short toast. Returning true marks the click as handled.
            logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The reply may come after the page has closed; the logout still reaches this activity.
                    final BaseActivity activity = (BaseActivity) getActivity();
                    ((QHDApplication) activity.getApplication()).getApi().logout(new Callback<String>() {
                        private void showLogoutError() {
                            Toast.makeText(activity, "Failed to logout.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful())
                                activity.logout();
                            else
                                showLogoutError();
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            showLogoutError();
                        }
                    });
                    return true;
                }
            });
            namePref.setOnPreferenceChangeListener(this);

            apiSession = ((QHDApplication) getActivity().getApplication()).getApi();
            // The request is asynchronous; showLoading(true) is only recorded at this point and
            // takes effect when the view is created.
            apiSession.getMemberInfo(this);
            showLoading(true);
        }

        @Override
        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
            FragmentActivity activity = getActivity();
            // The spinner is hidden even for an empty reply or when the activity is gone or
            // finishing, but no preference is filled then.
            if (!response.isSuccessful() || response.body() == null || activity == null || activity.isFinishing()) {
                showLoading(false);
                return;
            }
            UserResponse userResponse = response.body();
            if (userResponse == null)
                return;
            showLoading(false);
            User user = userResponse.getUser();
            // The same name fills the username summary, the analytics user id and the stored
            // login.
            usernamePref.setSummary(user.getName());
            FirebaseAnalytics.getInstance(getActivity()).setUserId(user.getName());
            ((BaseActivity) getActivity()).getSettings().setLogin(user.getName());

            setEditTextValue(namePref, user.getTrueName());
            mailPref.setSummary(user.getMail());

            // Emptied first so that a later response, such as the reply to a name update, does not
            // add the packages a second time.
            packagesCategory.removeAll();
            // The movie count is shown as its decimal string.
            ticketPref.setSummary(String.valueOf(user.getMovies()));

            for (Package pkg : userResponse.getPackages()) {
                if (activity == null)
                    return;
                Preference preference = new Preference(activity);
                preference.setTitle(pkg.getName());
                CharSequence summary;
                // State 0 shows the end time in red, state 2 shows a fixed string resource, and
                // any other state shows the end time as plain text.
                switch (pkg.getState()) {
                    case 0:
                        summary = new SpannableString(pkg.getEndTime());
                        ((SpannableString) summary).setSpan(new ForegroundColorSpan(Color.RED), 0, summary.length(), 0);
                        break;
                    case 2:
                        summary = getString(R.string.eo);
                        break;
                    default:
                        summary = pkg.getEndTime();
                }
                preference.setSummary(summary);
                packagesCategory.addPreference(preference);
            }
        }

        @Override
        public void onFailure(Call<UserResponse> call, Throwable t) {
            // On failure only the spinner is hidden; the summaries keep what the XML defines.
            showLoading(false);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean handled = false;
            if (preference == namePref) {
                String newName = newValue.toString();
                handled = true;
                namePref.setSummary(newName);
                apiSession.updateMemberName(newName, this);
            }
            return handled;
        }
    }

    /**
     * Builds the server list from the local database into a ListPreference, with server names as
     * entries and remote ids as strings as values. It also binds the player and caption summaries,
     * switches the cast SDK on and off, and offers a forced channel update.
     */
    public static class ServerSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
        private Server selectedServer;
        private List<Server> servers;
        private ListPreference serverPref;
        private List<CharSequence> serverNames, serverIds;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.c);
            servers = DbQueries.getServers(true);
            // A null result becomes an empty list, so the loop and the size check below still run.
            if (servers == null) {
                servers = new ArrayList<>();
            }
            serverNames = new ArrayList<>();
            serverIds = new ArrayList<>();
            // Null servers are skipped; names and ids are added in pairs, so index i of both lists
            // refers to the same server. When several servers are marked selected, the last one
            // wins.
            for (Server server : servers) {
                if (server == null)
                    continue;
                if (server.isSelected()) {
                    selectedServer = server;
                }
                serverNames.add(server.getName());
                serverIds.add(String.valueOf(server.getRemoteId()));
            }

            bindPreferenceSummaryToValue(findPreference("player"));
            bindPreferenceSummaryToValue(findPreference("player_ratio"));
            bindPreferenceSummaryToValue(findPreference("caption_style"));
            bindPreferenceSummaryToValue(findPreference("caption_size"));
            serverPref = (ListPreference) findPreference("server");
            SwitchPreferenceCompat memoCastPref = (SwitchPreferenceCompat) findPreference("memo_cast");
            memoCastPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning the switch on initialises the cast SDK with this context and turning
                    // it off exits it; returning true saves the switch state.
                    if((Boolean) newValue)
                        MemoTVCastSDK.init(getContext());
                    else
                        MemoTVCastSDK.exit();
                    return true;
                }
            });
            serverPref.setOnPreferenceChangeListener(this);
            if (selectedServer != null) {
                serverPref.setSummary(selectedServer.getName());
                // The value is the remote id as a string, matching the entry values set below.
                serverPref.setValue(String.valueOf(selectedServer.getRemoteId()));
            }
            if (servers.size() == 0) {
                // With no servers the summary shows an error text instead, and the list gets no
                // entries.
                serverPref.setSummary("Failed to fetch servers. Restart application.");
            }
            serverPref.setEntries(serverNames.toArray(new CharSequence[0]));
            serverPref.setEntryValues(serverIds.toArray(new CharSequence[0]));

            findPreference("forceUpdate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((BaseActivity) getActivity()).getApi().clearCache();
                    ChannelUpdateService.start(getActivity(), true);
                    Toast.makeText(getActivity(), "Channels have been updated.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue is one of the entry values, a remote id string. Example: picking the entry
            // with value "3" calls selectServer(3), and the returned server's IP is passed to the
            // API. Summary and value are then set here directly, and returning false keeps the
            // preference from storing the value itself.
            selectedServer = DbQueries.selectServer(Integer.parseInt(newValue.toString()));
            ((QHDApplication) getActivity().getApplication()).getApi().setSelectedServer(selectedServer.getIp());
            serverPref.setSummary(selectedServer.getName());
            serverPref.setValue(String.valueOf(selectedServer.getRemoteId()));
            serverPref.setEntries(serverNames.toArray(new CharSequence[0]));
            serverPref.setEntryValues(serverIds.toArray(new CharSequence[0]));
            return false;
        }
    }

    /**
     * Handles news subscription, priority country, update check, parental PIN, cache clearing and
     * theme. A theme change restarts the app through ThemeSelectorActivity, using a
     * SharedPreferences listener that is registered only between onStart and onStop.
     */
    public static class GeneralSettingsFragment extends BasePreferenceFragment {

        private Preferences prefs;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.a);

            final SwitchPreferenceCompat subscribePref = (SwitchPreferenceCompat) findPreference("subscribe_to_news");
            prefs = new Preferences(getActivity());
            subscribePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The choice is reported as a user property, then the device subscribes to the
                    // "news" topic or leaves it; returning true saves the switch.
                    FirebaseAnalytics.getInstance(getActivity()).setUserProperty("subscribe", newValue.toString());

                    if ((Boolean) newValue) {
                        FirebaseMessaging.getInstance().subscribeToTopic("news");
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                    }
                    return true;
                }
            });

            ListPreference themeList = (ListPreference) findPreference("theme");
            final Preference priorityPref = findPreference("priority");
            // The summary starts as the stored priority country.
            priorityPref.setSummary(prefs.getPriorityCountry());
            priorityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final List<String> countries = DbQueries.getCountries();
                    // A fixed first item, inserted at index 0, stands for no priority, so dialog
                    // indexes match the list directly. Example: countries [A, B] become [label, A,
                    // B]; picking 2 stores B, and picking 0 stores null and clears the summary.
                    countries.add(0, getString(R.string.fl));
                    DialogHelper.showListDialog(getContext(), getString(R.string.gq),
                            countries.toArray(new String[0]),
                            new DialogHelper.ItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (index == 0) {
                                prefs.setPriorityCountry(null);
                                priorityPref.setSummary("");
                            } else {
                                prefs.setPriorityCountry(countries.get(index));
                                priorityPref.setSummary(countries.get(index));
                            }
                        }
                    });
                    return true;
                }
            });

            Preference pcControl = findPreference("parent_control");
            findPreference("check_update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The reply may come after the page has closed; it is shown through this activity.
                    final BaseActivity activity = (BaseActivity) getActivity();
                    ApiPresenter presenter = activity.getApi();
                    // The package name and this fixed version code are sent to the server to ask
                    // for an update.
                    final int versionCode = 49;
                    presenter.checkUpdate("net.dradelio.android", versionCode, new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            String res = response.body();
                            // An update is taken to exist only when the body is non-empty and
                            // starts with '1'; any other reply does nothing. Otherwise this screen
                            // closes and the whole body is passed to UpdateActivity as the "url"
                            // extra.
                            if (!response.isSuccessful()
                                || res == null || res.length() <= 0 || res.charAt(0) != '1')
                                return;

                            activity.finish();
                            Intent intent = new Intent(activity, UpdateActivity.class);
                            intent.putExtra("url", res);
                            activity.startActivityWithAnimation(intent, R.anim.o, R.anim.p);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Log.e(TAG, "onFailure: ", t);
                            // The toast joins a string resource with the failure message.
                            Toast.makeText(activity, activity.getString(R.string.c0) + ": " + t.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return true;
                }
            });

            pcControl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.c1, null);
                    final EditText oldPin = (EditText) layout.findViewById(R.id.c5),
                            newPin = (EditText) layout.findViewById(R.id.g3),
                            confirmPin = (EditText) layout.findViewById(R.id.g4);
                    final Preferences utils = ((BaseActivity) getActivity()).getSettings();
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setView(layout)
                            .setTitle(R.string.ga)
                            .setPositiveButton(R.string.el, null)
                            .setNegativeButton(R.string.ah, null)
                            .create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialogInterface) {
                            Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Checks run in order and only the first failure marks a
                                    // field: the SHA-1 of the old PIN must equal the stored value,
                                    // the new PIN needs at least 4 characters, and the
                                    // confirmation must match. Example: a correct old PIN and a
                                    // new PIN of "123" (length 3) mark the new field, and the
                                    // dialog stays open.
                                    String oldPass = utils.getPassword();
                                    if (!Preferences.sha1(oldPin.getText().toString()).equals(oldPass)) {
                                        oldPin.setError(getString(R.string.bh));
                                    } else if (newPin.getText().length() < 4) {
                                        newPin.setError(getString(R.string.h3));
                                    } else if (!newPin.getText().toString().equals(confirmPin.getText().toString())) {
                                        confirmPin.setError(getString(R.string.bo));
                                    } else {
                                        utils.setPassword(newPin.getText().toString());
                                        Toast.makeText(getActivity(), R.string.dq, Toast.LENGTH_SHORT).show();
                                        dialogInterface.dismiss();
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                    return true;
                }
            });

            findPreference("clear_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // clearCache reports success as a boolean, which picks the toast text.
                    boolean success = ((BaseActivity) getActivity()).getApi().clearCache();
                    if (success) {
                        Toast.makeText(getActivity(), "Successfully cleared cache", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed to clear cache. Check logs.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

            // Bound last so the theme list shows its stored choice as its summary.
            bindPreferenceSummaryToValue(themeList);
        }

        /**
         * Reacts only to the "theme" key. It reports the stored theme, with "0" when none is
         * stored, then starts ThemeSelectorActivity with CLEAR_TOP and SINGLE_TOP, and
         * finishAffinity closes this task's activities so the app reopens in the chosen theme. The
         * field keeps a strong reference, because SharedPreferences holds registered listeners
         * only weakly.
         */
        private SharedPreferences.OnSharedPreferenceChangeListener themeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("theme")) {
                    FirebaseAnalytics.getInstance(GeneralSettingsFragment.this.getActivity())
                            .setUserProperty("theme", sharedPreferences.getString(key, "0") );
                    Intent intent = new Intent(getContext(), ThemeSelectorActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finishAffinity();
                }
            }
        };

        @Override
        public void onStart() {
            super.onStart();
            // Registered only while the fragment is started and paired with the unregister in
            // onStop, so a stopped page does not restart the app.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(themeListener);
        }

        @Override
        public void onStop() {
            super.onStop();
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(themeListener);
        }


    }

    /**
     * Shows the string-array items as the settings headers; a row's index is the position that
     * onPositionChanged switches on. Clicks reach the host activity only when it implements
     * PositionListener.
     */
    public static class HeaderListFragment extends Fragment {

        @BindView(R.id.e2)
        ListView headerList;
        private PositionListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.bg, container, false);
            // Binding fills headerList and routes item clicks to onItemClick through the generated
            // binding class.
            ButterKnife.bind(this, view);

            String[] items = getResources().getStringArray(R.array.g);
            ListAdapter listAdapter
                    = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
            headerList.setAdapter(listAdapter);
            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // A host that does not implement PositionListener leaves listener null, so clicks are
            // ignored.
            if (context instanceof PositionListener)
                listener = (PositionListener) context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Cleared on detach so later clicks do not reach an activity that has gone.
            listener = null;
        }

        @OnItemClick(R.id.e2)
        void onItemClick(int pos) {
            if (listener != null)
                listener.onPositionChanged(pos);
        }
    }
}
