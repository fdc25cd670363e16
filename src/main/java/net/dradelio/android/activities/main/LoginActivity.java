/*
 * Hosts the login screens as fragments in one container: a selector first, then code, username or
 * registration screens pushed onto the back stack. Fragments report back through the listener
 * interfaces. onOptionSelected picks a screen, onLoginMethodSelected swaps in a username screen
 * for a given type, and the step callbacks toggle locked, which blocks Back and the Home key while
 * a step is in progress. A cancelled step sends the user on to InitActivity.
 */
package net.dradelio.android.activities.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.fragments.main.login.LoginCodeFragment;
import net.dradelio.android.fragments.main.login.LoginFlowListener;
import net.dradelio.android.fragments.main.login.LoginSelectorFragment;
import net.dradelio.android.fragments.main.login.LoginUsernameFragment;
import net.dradelio.android.fragments.main.login.OnLoginMethodSelected;
import net.dradelio.android.fragments.main.login.RegisterFragment;
import net.dradelio.android.util.PlayServicesChecker;

public class LoginActivity extends BaseActivity implements LoginSelectorFragment.LoginSelectorListener, LoginFlowListener, OnLoginMethodSelected {

    /**
     * True after onStepNext, until onStepBack or onStepCancel clears it.
     */
    private boolean locked = false;

    private void openThemeSelector() {
        // InitActivity logs in again with the stored login token, loads the servers and the
        // channels, then opens the theme selector; the PIN wizard is shown above it first.
        Intent intent = new Intent(this, InitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Started after InitActivity so it sits on top; finish then removes this login screen, so
        // Back cannot return to it.
        startActivity(new Intent(this, SetupActivity.class));
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a4);
        ButterKnife.bind(this);
        // On recreation the fragment manager restores the existing selector, so the selector is
        // added only on first creation.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.hh, new LoginSelectorFragment(), "selector").commit();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, null, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While locked, the key is consumed; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_HOME && locked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showCodeLogin() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.v, R.anim.z, R.anim.w, R.anim.y)
                .replace(R.id.hh, new LoginCodeFragment(), "logincode")
                .addToBackStack(null)
                .commit();
    }

    public void showUsernameLogin() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.v, R.anim.z, R.anim.w, R.anim.y)
                .replace(R.id.hh, new LoginUsernameFragment(), "loginusername")
                .addToBackStack(null)
                .commit();
    }

    public void showRegister() {
        // When Play services are available, the registration form is pushed; otherwise an account
        // web page opens in a browser.
        PlayServicesChecker.ensurePlayServices(this, new PlayServicesChecker.Callback() {
            @Override
            public void onReady() {
                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.v, R.anim.z, R.anim.w, R.anim.y)
                        .replace(R.id.hh, new RegisterFragment(), "register")
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onUnavailable() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://streaming-portal.example/my-account/"));
                startActivity(intent);
            }
        });

    }

    public void openSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onLoginMethodSelected(String type, String url, String description) {
        // Pops the screen that offered the method before pushing the username screen, so Back from
        // it skips the popped screen.
        getSupportFragmentManager().popBackStack();

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.v, R.anim.z, R.anim.w, R.anim.y)
                .replace(R.id.hh, LoginUsernameFragment.newInstance(type), "login")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onStepBack() {
        locked = false;
    }

    @Override
    public void onStepNext() {
        locked = true;
    }

    @Override
    public void onStepCancel() {
        locked = false;
        openThemeSelector();
    }

    @Override
    public void onOptionSelected(int option) {
        // Options 0 to 3 map to code login, username login, registration and system settings; any
        // other value does nothing.
        switch (option) {
            case 0:
                showCodeLogin();
                break;
            case 1:
                showUsernameLogin();
                break;
            case 2:
                showRegister();
                break;
            case 3:
                openSettings();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, Back is swallowed entirely.
        if (!locked) {
            super.onBackPressed();
        }
    }
}
