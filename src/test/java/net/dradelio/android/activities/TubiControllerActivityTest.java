/*
 * Checks casting through MemoTVCastSDK from the live screen and the player into
 * TubiControllerActivity, with tv reading back what the selected device plays. setUp exits the
 * SDK, turns on the memo_cast preference and logs in. It then loads the playlist and the servers
 * in parallel and waits for both flags. Each test presses a screen's cast button, starts the cast
 * screen from the intent it fires and checks the TV's title, position and volume.
 */
package net.dradelio.android.activities;

import static net.dradelio.android.start.StandInControl.await;
import static net.dradelio.android.start.StandInControl.control;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.ResultCallback;
import com.daldatro.android.models.Channel;
import com.daldatro.android.models.LoginResponse;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;
import com.memo.sdk.MemoTVCastController;
import com.memo.sdk.MemoTVCastSDK;

import net.dradelio.android.QHDApplication;
import net.dradelio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Casting to the stand-in TV from the live screen and the player. */
@RunWith(RobolectricTestRunner.class)
public class TubiControllerActivityTest {
    /**
     * Queries are always made for MemoTVCastSDK.getSelectedDevice(), so every reading is for the
     * device the app picked.
     */
    private final MemoTVCastController tv = new MemoTVCastController();
    private QHDApplication app;

    @Before
    public void setUp() {
        control("reset");
        // Called first so each test starts with the SDK exited, before its screens look for a TV.
        MemoTVCastSDK.exit();
        app = (QHDApplication) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("memo_cast", true).commit();
        ApiPresenter api = app.getApi();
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
        app.getSettings().saveLoginToken(new LoginResponse(0, "lt-anna-0001"));
        api.login();
        await("login", () -> done[0]);
        // The playlist and the servers, as InitActivity syncs them
        final boolean[] synced = {false, false};
        api.loadChannels(new ApiPresenter.ChannelsCallback() {
            @Override
            public void onLoaded() {
                synced[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        api.getServers(new Callback<List<Server>>() {
            @Override
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                // The first server in the reply is marked selected before all are saved; body()
                // must not be null here.
                response.body().get(0).setSelected(true);
                for (Server server : response.body()) {
                    server.save();
                }
                synced[1] = true;
            }

            @Override
            public void onFailure(Call<List<Server>> call, Throwable t) {
            }
        });
        await("playlist and servers", () -> synced[0] && synced[1]);
        // ButterKnife's click debouncing is static: a re-enabling post dropped with an earlier test's looper would swallow clicks
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /** Presses the screen's cast button once the TV is found and opens the cast screen it asks for. */
    private static TubiControllerActivity cast(Activity screen) {
        View button = screen.findViewById(R.id.b2);
        // The button only becomes visible once a TV has been found, so pressing earlier would do
        // nothing.
        await("TV found", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TubiControllerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TubiControllerActivity.class, intent).setup().get();
    }

    private String title() {
        return tv.getMediaTitle(MemoTVCastSDK.getSelectedDevice());
    }

    private long position() {
        // The TV reports position as text, and TubiControllerActivity.parseTimeToMillis turns it
        // into milliseconds.
        return TubiControllerActivity.parseTimeToMillis(tv.getPositionInfo(MemoTVCastSDK.getSelectedDevice()));
    }

    /** True when the TV's position moves on with the clock. */
    private boolean moving() {
        long before = position();
        // Advances the main looper's clock by two seconds, so a playing TV should report a later
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return position() > before;
    }

    @Test
    public void castsTheLiveChannelSwitchesChannelsOnTheTvAndStops() {
        LiveTvActivity live = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        // Channel 0 must be playing on the phone before the cast starts, so the TV is sent that
        // channel.
        live.channelList.performItemClick(null, 0, 0);
        await("live playing", () -> "Daily News".equals(live.textChannelTitle.getText().toString()));
        TubiControllerActivity controller = cast(live);
        await("channel on the TV", () -> "Daily News".equals(title()));
        // The cast URL must carry a token= parameter.
        assertTrue(tv.getMediaUrl(MemoTVCastSDK.getSelectedDevice()).contains("token="));

        ListView channels = controller.findViewById(R.id.bm);
        assertEquals("World News 24", ((Channel) channels.getAdapter().getItem(1)).getName());
        channels.performItemClick(null, 1, 1);
        await("other channel on the TV", () -> "World News 24".equals(title()));

        controller.findViewById(R.id.s).performClick();
        // A null title means the TV is no longer playing anything.
        await("TV stopped", () -> title() == null);
    }

    @Test
    public void castsAMoviePausesResumesSeeksAndSetsTheVolume() {
        QHDPlayerActivity player = Robolectric.buildActivity(QHDPlayerActivity.class, QHDPlayerActivity.createPlayerIntent(
                app, "http://stream1.example/vod503/index.m3u8", "Silent Valley", "tt0000503", false)).setup().get();
        TubiControllerActivity controller = cast(player);
        await("movie on the TV", () -> "Silent Valley".equals(title()));
        // The position moving with the clock shows the film is really playing, not just loaded.
        assertTrue(moving());

        View playPause = controller.findViewById(R.id.gp);
        playPause.performClick();
        await("paused", () -> !moving());
        playPause.performClick();
        await("playing again", this::moving);

        SeekBar seekBar = controller.findViewById(R.id.i6);
        // The film's own length (80 min), as the TV reads it from the playlist
        await("duration shown", () -> seekBar.getMax() == 80 * 60 * 1000);
        // 45 × 60 × 1000 = 2,700,000 ms. setProgress from code does not end a touch, so
        // onStopTrackingTouch is called by hand to send the seek.
        seekBar.setProgress(45 * 60 * 1000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The check allows a one-minute window because playback carries on after the seek.
        await("seeked", () -> position() >= 45 * 60 * 1000 && position() < 46 * 60 * 1000);

        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await("louder", () -> tv.getVoice(MemoTVCastSDK.getSelectedDevice()) == 60);
        // One press at a time: each reads the TV's volume and sets it from that.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await("quieter", () -> tv.getVoice(MemoTVCastSDK.getSelectedDevice()) == 50);
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await("quieter still", () -> tv.getVoice(MemoTVCastSDK.getSelectedDevice()) == 40);

        // Closed, a cast screen ends its command threads.
        ActivityController<TubiControllerActivity> closed = Robolectric.buildActivity(TubiControllerActivity.class, controller.getIntent()).setup();
        closed.pause().stop().destroy();
        assertTrue(closed.get().executor.isShutdown());
    }

    @Test
    public void anIntentWithoutActionOrWithAnUnknownChannelClosesTheCastScreen() {
        Intent noAction = new Intent(app, TubiControllerActivity.class);
        // With no action at all, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(TubiControllerActivity.class, noAction).setup().get().isFinishing());
        Intent unknown = new Intent(app, TubiControllerActivity.class).setAction("ACTION_LIVE_TUBICAST").putExtra("ID", 999999);
        assertTrue(Robolectric.buildActivity(TubiControllerActivity.class, unknown).setup().get().isFinishing());
        // Confirms that 999999 is truly absent from the database, so the finish above comes from
        // the unknown channel.
        assertTrue(DbQueries.findChannelByRemoteId(999999) == null);
    }
}
