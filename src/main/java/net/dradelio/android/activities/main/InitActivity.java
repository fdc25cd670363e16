/*
 * Runs the startup sequence: it waits for a network, checks for an app update, logs in, stores the
 * server list, syncs channels when they are stale, then opens the theme selector, or the login
 * screen when login fails. Each step starts the next from a callback: checkForUpdateOnStart leads
 * to startLogin, and the presenter reports login through onResult or onComplete. onComplete calls
 * loadServers, which calls syncChannels, and that ends in goToThemeSelector. The progress bar and
 * loading text advance at each stage, from 10 up to 99. The retriesLeft counter and the handler
 * are shared by the network wait and the login retries.
 */
package net.dradelio.android.activities.main;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.models.Server;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.ThemeSelectorActivity;
import net.dradelio.android.services.ChannelUpdateService;
import net.dradelio.android.services.SelectServerService;
import net.dradelio.android.util.ApiCallback;
import net.dradelio.android.views.ProgressAnimation;

public class InitActivity extends BaseActivity implements ResultCallback {

    public static final String TAG = InitActivity.class.getSimpleName();
    private ApiPresenter presenter;

    @BindView(R.id.jo)
    TextView textLoading;

    @BindView(R.id.h4)
    ProgressBar progressBar;

    /**
     * Attempt budget shared by two stages; waitForNetwork and startLogin each reset it to 3 before
     * counting down.
     */
    private int retriesLeft;
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * there.
     */
    private Handler handler = new Handler();

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A metered connection only triggers a toast; it does not change the returned value.
        if (connectivityManager.isActiveNetworkMetered()) {
            Toast.makeText(this, R.string.d9, Toast.LENGTH_SHORT).show();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Posts to the progress bar so the change runs on the UI thread even when called from a
     * network callback. On Android N and later the platform animation is used and duration has no
     * effect; earlier versions run ProgressAnimation for the given milliseconds.
     */
    private void animateProgressWithDuration(final int progress, final int duration) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    ProgressAnimation prog = new ProgressAnimation(progressBar, progress);
                    prog.setDuration(duration);
                    progressBar.startAnimation(prog);
                }
            }
        });
    }

    private void animateProgress(final int progress) {
        // Uses a 300 ms animation for each stage step.
        animateProgressWithDuration(progress, 300);
    }

    /**
     * Polls every 2000 ms. With retriesLeft at 3, the check fails at 3, 2 and 1, so the network is
     * checked at 2, 4 and 6 seconds. At 8 seconds the counter reads 0, so the activity closes and
     * opens the system settings.
     */
    private void waitForNetwork() {
        textLoading.setText(R.string.d1);
        retriesLeft = 3;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Post-decrement: compares the old value, then lowers it.
                if (retriesLeft-- == 0) {
                    Toast.makeText(InitActivity.this, R.string.bm, Toast.LENGTH_SHORT).show();
                    finishWithoutAnimation();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityWithAnimation(intent, R.anim.o, R.anim.p);
                    return;
                }

                if (isNetworkAvailable()) {
                    checkForUpdateOnStart();
                } else {
                    // Reposts the same runnable, so every poll counts against the one shared
                    // counter.
                    handler.postDelayed(this, 2000);
                }
            }
        }, 2000);
    }

    private void checkForUpdateOnStart() {
        animateProgress(10);
        // A body that begins with '1' opens UpdateActivity and passes the whole body as the "url"
        // extra. Any other body, a null or empty body, or a failed call continues to login.
        presenter.checkUpdate("net.dradelio.android", 49, new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String body = response.body();
                if (body != null && body.length() > 0 && body.charAt(0) == '1') {
                    finishWithoutAnimation();
                    Intent intent = new Intent(InitActivity.this, UpdateActivity.class);
                    intent.putExtra("url", body);
                    startActivityWithAnimation(intent, R.anim.o, R.anim.p);
                } else {
                    startLogin();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                startLogin();
            }
        });
        // Runs as soon as the request is queued, before either callback.
        textLoading.setText(R.string.d3);
    }

    private void startLogin() {
        // Restores the full budget for the login retries in onResult, since the network wait may
        // have used part of it.
        retriesLeft = 3;
        animateProgress(30);
        // The result comes back through onResult or onComplete, because onCreate registered this
        // activity as the view listener.
        presenter.login();
        textLoading.setText(R.string.d0);
    }


    /**
     * Detaches the view listener so later login results no longer reach this finished activity.
     */
    private void goToThemeSelector() {
        finishWithoutAnimation();
        Intent intent = new Intent(this, ThemeSelectorActivity.class);
        // SINGLE_TOP reuses a theme selector already at the top of the stack instead of creating
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityWithAnimation(intent, R.anim.o, R.anim.p);
        if (presenter != null) {
            presenter.setViewListener(null);
        }
    }


    private void loadServers() {
        animateProgress(40);
        textLoading.setText(R.string.d4);

        // Bound to the thread that calls loadServers; the failure callbacks post their toasts
        // through it.
        final Handler h = new Handler();

        presenter.getServers(new ApiCallback<List<Server>>() {
            @Override
            public void onSuccess(List<Server> response) {
                // Replaces the stored server list as a unit: old rows are deleted, the first new
                // server is marked selected, and all are saved. setTransactionSuccessful is
                // reached only if every step succeeds, and endTransaction in finally commits or
                // rolls back. An empty response still clears the table and leaves no server
                // selected.
                ActiveAndroid.beginTransaction();
                try {
                    new Delete().from(Server.class).execute();


                    if (response.size() > 0) {
                        Server first = response.get(0);
                        first.setSelected(true);
                    }

                    for (Server server : response) {
                        server.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }

                // Runs only after the new rows have been committed.
                SelectServerService.start(InitActivity.this);
                syncChannels();
            }

            @Override
            public void onFailure(Call<List<Server>> call, Throwable t) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InitActivity.this, R.string.bl, Toast.LENGTH_SHORT).show();
                    }
                });
                // On either failure the user sees a toast, and startup still continues to the
                // theme selector without syncing channels.
                animateProgress(99);
                goToThemeSelector();
            }

            @Override
            public void onUnsuccessful(List<Server> response, int code) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InitActivity.this, R.string.bl, Toast.LENGTH_SHORT).show();
                    }
                });
                animateProgress(99);
                goToThemeSelector();
            }
        });
    }

    private void syncChannels() {
        animateProgress(60);
        // Queues a slow 2000 ms climb to 90 to cover the channel download.
        animateProgressWithDuration(90, 2000);
        // Posted to the view so the text change runs on the UI thread.
        textLoading.post(new Runnable() {
            @Override
            public void run() {
                textLoading.setText(R.string.da);
            }
        });

        long lastSyncTime = getSettings().getLastUpdatedAt();
        // Elapsed milliseconds / 60000 gives minutes.
        long differenceInMinutes = (Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis() - lastSyncTime) / (60 * 1000);

        // Example: a last sync 30 minutes ago gives 1,800,000 / 60,000 = 30, which is over 20, so
        // channels load now. At 15 minutes the background ChannelUpdateService is started instead
        // and the next screen opens at once.
        if (differenceInMinutes > 20) {
            presenter.loadChannels(new ApiPresenter.ChannelsCallback() {
                @Override
                public void onLoaded() {
                    animateProgress(99);
                    goToThemeSelector();
                }

                @Override
                public void onError() {
                    // A channel load error still opens the theme selector, skipping the step to
                    // 99.
                    goToThemeSelector();
                }
            });
        } else {
            ChannelUpdateService.start(this, true);
            animateProgress(99);
            goToThemeSelector();
        }
    }


    @Override
    public void onResult(int result, final String description) {
        // Only result -1000 is retried; any other code is logged and sends the user to the login
        // screen. With the budget of 3 set by startLogin, the first and second -1000 results retry
        // after one second. The third brings the counter to 0 and opens the login screen with a
        // toast carrying the description, so login is attempted at most three times.
        if (result == -1000) {
            textLoading.setText(R.string.dm);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retriesLeft--;
                    if (retriesLeft <= 0) {
                        Toast.makeText(InitActivity.this, getString(R.string.c0) + " " + description, Toast.LENGTH_SHORT).show();
                        goToLogin();
                    } else {
                        // Registers this activity again as the view listener before the next
                        // login attempt.
                        presenter.setViewListener(InitActivity.this);
                        presenter.login();
                    }
                }
            }, 1000);
        } else {
            Log.e(TAG, "onLoginError: " + result + "  " + description);
            animateProgress(99);
            goToLogin();
        }

    }

    @Override
    public void onComplete() {
        // A successful login moves on to loading servers.
        loadServers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        ButterKnife.bind(this);

        presenter = getApi();
        // Registered before the chain reaches login, so onResult and onComplete reach this
        // activity.
        presenter.setViewListener(this);

        waitForNetwork();
        FirebaseAnalytics.getInstance(this).setUserProperty("app", "net.dradelio.android");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.setViewListener(null);
        }
        // Drops the network poll and the retry runnables still pending on handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike goToThemeSelector, calls setViewListener without a null check, so presenter must
     * already have been set by onCreate.
     */
    public void goToLogin() {
        finishWithoutAnimation();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityWithAnimation(intent, R.anim.o, R.anim.p);
        presenter.setViewListener(null);
    }
}
