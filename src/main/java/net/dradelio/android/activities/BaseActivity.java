/*
 * Shared base for the app's activities. It pairs each start and finish with a transition
 * animation, wraps the base context with the locale stored by LocaleChanger, and keeps the window
 * fullscreen, going immersive whenever it gains focus. While the activity is resumed it listens
 * for two permission-guarded broadcasts: one shows a notification as an alert dialog or an overlay
 * fragment, and the other triggers logout or an update check. Api state is saved and restored with
 * the activity's instance state, so subclasses must call super in each lifecycle override for all
 * of this to hold.
 */
package net.dradelio.android.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.utils.ActivityRecreationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Notification;
import com.daldatro.android.utils.Preferences;

import java.util.Map;

import retrofit2.Response;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;
import net.dradelio.android.activities.main.LoginActivity;
import net.dradelio.android.activities.main.UpdateActivity;
import net.dradelio.android.fragments.NotificationFragment;
import net.dradelio.android.services.ChannelUpdateService;

public class BaseActivity extends AppCompatActivity {


    /**
     * System UI visibility read in onCreate, before focus first arrives and setImmersiveMode
     * changes it; restoreSystemUi writes this value back.
     */
    private int systemUiFlags;

    /**
     * overridePendingTransition only affects the transition just requested, so it must run right
     * after the start call; this makes every plain start use the r/s pair.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.r, R.anim.s);
    }

    /**
     * Starts for a result use the o/p pair instead of the r/s pair used by plain starts.
     */
    @Override
    public void startActivityForResult(Intent intent, int code) {
        super.startActivityForResult(intent, code);
        overridePendingTransition(R.anim.o, R.anim.p);
    }

    /**
     * Calls super directly so the pair passed in is the only override applied, not one set after
     * the default r/s pair.
     */
    public void startActivityWithAnimation(Intent intent, int animEnterRes, int animExitRes) {
        super.startActivity(intent);
        overridePendingTransition(animEnterRes, animExitRes);
    }

    /**
     * Goes around the overridden finish so only the given pair is applied.
     */
    public void finishWithAnimation(int animEnterRes, int animExitRes) {
        super.finish();
        overridePendingTransition(animEnterRes, animExitRes);
    }

    /**
     * With no overridePendingTransition after it, the platform's default close transition is used.
     */
    public void finishWithoutAnimation() {
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here, before any resources are loaded, makes the whole activity resolve strings
        // and layouts in the locale LocaleChanger holds.
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }


    public void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.r, R.anim.s);
    }

    /**
     * Registered with no sender permission, unlike the two receivers in onPostResume; the caller
     * owns this receiver and its unregistration.
     */
    public void registerChannelReceiver(BroadcastReceiver channelReceiver) {
        registerReceiver(channelReceiver, new IntentFilter("net.dradelio.android.actions.ACTION_CHANNEL_UPDATE"));
    }

    public QHDApplication getApp() {
        return (QHDApplication) getApplication();
    }

    public ApiPresenter getApi() {
        return getApp().getApi();
    }

    public Preferences getSettings() {
        return getApp().getSettings();
    }

    /**
     * Only meaningful after onCreate has captured systemUiFlags; before that the field is 0 and 0
     * is written.
     */
    public void restoreSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * On KitKat and up the immersive-sticky flags let a swipe show the bars briefly before they
     * hide again; older versions only get the hide flags, where the next touch brings the
     * navigation bar back. It is called from onWindowFocusChanged, so it is reapplied each time
     * focus returns, for example after a dialog closes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setImmersiveMode() {
        int version = Build.VERSION.SDK_INT, flags;

        if (version >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with saveState in onSaveInstanceState so api state survives recreation, including
        // the recreation LocaleActivity forces.
        getApi().restoreState(savedInstanceState);

        // requestWindowFeature has to come before setContentView, so subclasses set their content
        // only after calling super.onCreate, as TubiControllerActivity does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        View decorView = getWindow().getDecorView();
        systemUiFlags = decorView.getSystemUiVisibility();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ActivityRecreationHelper needs both its onResume and onDestroy calls to carry out a
        // recreate requested through it.
        ActivityRecreationHelper.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is dropped so onPause still completes.
        try {
            unregisterReceiver(notificationReceiver);
            unregisterReceiver(functionReceiver);
        }catch(IllegalArgumentException e){

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registered in onPostResume and dropped in onPause, so broadcasts reach only the activity
        // currently in front; the permission limits senders to apps holding it.
        registerReceiver(notificationReceiver, new IntentFilter("net.dradelio.android.action.NOTIFICATION"),
                "net.dradelio.android.permission.MESSAGE", null);
        registerReceiver(functionReceiver, new IntentFilter("net.dradelio.android.action.FUNCTION"),
                "net.dradelio.android.permission.MESSAGE", null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityRecreationHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getApi().saveState(outState);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            setImmersiveMode();
        }
    }

    public void setSoftInputStateHidden() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Routes on the "type" key of the notification data. A null type or "normal" adds a
     * NotificationFragment over the content view, "alert" shows a dialog, and any other type is
     * ignored. Each normal notification adds a new fragment under the tag "notification", so
     * several can be stacked.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Notification notification = Notification.fromIntent(intent);

            Log.d("BaseActivity", "onReceive: Received broadcast with message = " + notification.getBody() + ".");

            Map<?, ?> data = notification.getData();
            String type = (String) data.get("type");

            if (type != null && !type.equals("normal")) {
                if (type.equals("alert")) {
                    // Show alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(notification.getTitle())
                            .setMessage(notification.getBody());

                    // "warning" and "danger" get their own icons; every other value falls through
                    // to the default icon.
                    switch (notification.getIcon()) {
                        case "warning":
                            builder.setIcon(R.drawable.as);
                            break;
                        case "danger":
                            builder.setIcon(R.drawable.u);
                            break;
                        default:
                            builder.setIcon(R.drawable.a4);
                            break;
                    }

                    // With a link, the dialog offers to open it through ACTION_VIEW, which goes
                    // through the overridden startActivity and its r/s transition; without a link
                    // it has a single dismissing button.
                    if (notification.getUrlLink() != null) {
                        builder.setPositiveButton("Open Link", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(notification.getUrlLink());
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.ah, null);
                    } else {
                        builder.setPositiveButton(R.string.el, null);
                    }
                    builder.show();
                }
            } else {
                // Normal notification
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.u, R.anim.x, R.anim.u, R.anim.x)
                        .add(android.R.id.content, NotificationFragment.newInstance(notification), "notification")
                        .commit();
            }
        }
    };

    /**
     * The "function" extra picks the action, "logout" or "update"; any other value does nothing.
     */
    private BroadcastReceiver functionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String function = intent.getStringExtra("function");

            switch (function) {
                case "logout":
                    logout();
                    break;
                case "update":
                    checkForUpdate();
                    break;
            }
        }
    };

    /**
     * Stops the channel update service and empties the image memory cache before leaving, then
     * opens LoginActivity. The o/p transition set after startActivity replaces the r/s pair the
     * override just set. finishAffinity closes this activity and those behind it with the same
     * affinity, leaving the login screen.
     */
    public void logout() {
        stopService(new Intent(this, ChannelUpdateService.class));

        ImageLoader.getInstance().clearMemoryCache();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        overridePendingTransition(R.anim.o, R.anim.p);
        finishAffinity();
    }

    /**
     * Sends the package name and 49 to the api. A response body whose first character is '1' is
     * passed whole as the "url" extra to UpdateActivity, and the task is closed as in logout. A
     * body of "0", an empty body or a null body does nothing, and network failures are ignored.
     */
    public void checkForUpdate() {
        getApi().checkUpdate("net.dradelio.android", 49, new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                String url = response.body();

                if (url != null && url.length() > 0) {
                    if (url.charAt(0) == '1') {
                        Intent intent = new Intent(BaseActivity.this, UpdateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", url);
                        startActivity(intent);

                        overridePendingTransition(R.anim.o, R.anim.p);
                        finishAffinity();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {

            }
        });
    }

}
