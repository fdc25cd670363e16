package net.dradelio.android.activities;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static net.dradelio.android.start.StandInControl.favourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** #9: the live TV screen on channels synced from the stand-in panel, playing through the ExoPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveTvActivityTest {
    private ApiPresenter api;
    private Preferences prefs;
    private ActivityController<LiveTvActivity> controller;
    private LiveTvActivity tv;

    /** Logs anna in, syncs the playlist and the servers as InitActivity does, and starts the screen. */
    @Before
    public void setUp() {
        control("reset");
        QHDApplication app = (QHDApplication) RuntimeEnvironment.getApplication();
        api = app.getApi();
        prefs = app.getSettings();
        final int[] step = {0};
        api.setViewListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode, String message) {
            }

            @Override
            public void onComplete() {
                step[0] = 1;
            }
        });
        prefs.saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        api.login();
        await("login", () -> step[0] == 1);
        api.loadChannels(new ApiPresenter.ChannelsCallback() {
            @Override
            public void onLoaded() {
                step[0] = 2;
            }

            @Override
            public void onError() {
            }
        });
        await("playlist", () -> step[0] == 2);
        api.getServers(new Callback<List<Server>>() {
            @Override
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                response.body().get(0).setSelected(true);
                for (Server server : response.body()) {
                    server.save();
                }
                step[0] = 3;
            }

            @Override
            public void onFailure(Call<List<Server>> call, Throwable t) {
            }
        });
        await("servers", () -> step[0] == 3);
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(LiveTvActivity.class).setup();
        tv = controller.get();
    }

    private boolean ready() {
        return tv.surfaceHide.getVisibility() == View.INVISIBLE;
    }

    private void awaitPlaying(String channel) {
        await("playing " + channel, () -> ready() && tv.textChannelTitle.getText().toString().equals(channel));
    }

    private void key(int keyCode) {
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void later(long millis) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        later(300);
    }

    private String rows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tv.channelList.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((com.daldatro.android.models.Channel) tv.channelList.getAdapter().getItem(i)).getName());
        }
        return tv.textCategoryTitle.getText() + ": " + s;
    }

    @Test
    public void playsACategorysChannelsAndZapsWithKeysAndTouch() {
        assertEquals("News: Daily News, World News 24", rows());
        tv.channelList.performItemClick(null, 0, 0);
        awaitPlaying("Daily News");

        tap(700, 200);
        assertEquals(View.GONE, tv.channelListRoot.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_UP);
        later(1000);
        awaitPlaying("World News 24");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        later(1000);
        awaitPlaying("Daily News");

        tap(700, 200);
        assertEquals(View.VISIBLE, tv.channelListRoot.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Sports: Sport One, Arena", rows());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        awaitPlaying("Arena");
    }

    @Test
    public void aTypedNumberPlaysThatChannel() {
        tv.channelList.performItemClick(null, 0, 0);
        awaitPlaying("Daily News");
        key(KeyEvent.KEYCODE_2);
        assertEquals("2", tv.textChannelNumber.getText().toString());
        key(KeyEvent.KEYCODE_ENTER);
        awaitPlaying("World News 24");
        assertEquals("2", tv.textChannelNumber.getText().toString());
    }

    @Test
    public void theLockedCategoryOpensWithThePin() {
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Late Night: ", rows());
        assertEquals(View.VISIBLE, tv.lockImage.getVisibility());
        tv.lockImage.performClick();
        pin("1234");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("Late Night: ", rows());
        later(100);
        tv.lockImage.performClick();
        pin("0000");
        assertEquals("Late Night: Night Club", rows());
        assertEquals(View.INVISIBLE, tv.lockImage.getVisibility());
    }

    private void pin(String digits) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(digits);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
    }

    @Test
    public void aFavouriteIsKeptLocallyAndOnThePanel() {
        tv.channelList.performItemClick(null, 0, 0);
        awaitPlaying("Daily News");
        TextView label = tv.findViewById(R.id.az);
        assertEquals("Remove from favorites", label.getText().toString());
        tv.findViewById(R.id.ax).performClick();
        assertEquals("Add to favorites", label.getText().toString());
        await("unfavourite on the panel", () -> favourites("anna").toString().equals("[201]"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Favorites: Sport One", rows());

        later(100);
        tv.findViewById(R.id.ax).performClick();
        await("favourite on the panel", () -> favourites("anna").toString().equals("[201,101]"));
        assertEquals("Favorites: Daily News, Sport One", rows());
        assertTrue(DbQueries.findChannelByRemoteId(101).isFavorite());
    }

    @Test
    public void theChannelMenuSortsAndFiltersTheList() {
        tv.channelList.performItemClick(null, 0, 0);
        awaitPlaying("Daily News");
        tv.showChannelList();
        longEnter();
        menu("Sort");
        choose(2);
        assertEquals("News: World News 24, Daily News", rows());

        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Favorites: Sport One, Daily News", rows());
        longEnter();
        menu("Filter");
        choose(1);
        choose(DbQueries.getCountries().indexOf("FR"));
        assertEquals("Favorites: Sport One", rows());
    }

    private void longEnter() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        tv.dispatchKeyEvent(down);
        tv.dispatchKeyEvent(KeyEvent.changeFlags(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1), KeyEvent.FLAG_LONG_PRESS));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        later(0);
    }

    /** Clicks an item of the popup menu on screen. */
    private void menu(String title) {
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(WindowManagerGlobal.class, "getInstance"), "mViews");
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, 0);
                later(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, 0);
        later(0);
    }

    private static <T> T find(View view, Class<T> type) {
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
