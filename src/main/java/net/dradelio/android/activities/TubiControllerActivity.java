/*
 * Remote-control screen for media cast to a device. Static factories build intents for either a
 * live channel or a movie, and onCreate shows the matching controller fragment. Those fragments
 * drive playback through the PlayerControls methods, each of which queues a command for the shared
 * cast controller on the executor, off the main thread. The isPlaying and channel fields track
 * what to replay when the api token changes, and the token listener is set only while the activity
 * is resumed.
 */
package net.dradelio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.TokenListener;
import com.daldatro.android.models.Channel;
import com.memo.cable.MemoDeviceServiceHelper;
import com.memo.sdk.MemoTVCastController;
import com.memo.sdk.MemoTVCastSDK;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dradelio.android.R;
import net.dradelio.android.listeners.PlayerControls;
import net.dradelio.android.fragments.TubiLiveControllerFragment;
import net.dradelio.android.fragments.TubiMovieControllerFragment;

import org.cybergarage.upnp.Device;

public class TubiControllerActivity extends BaseActivity implements TokenListener, PlayerControls {

    /**
     * Five worker threads run the cast commands; tasks queued one after another can run at the
     * same time, so queue order is not guaranteed to be run order.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * One controller shared by every queued command.
     */
    private MemoTVCastController castController = new MemoTVCastController();

    /**
     * Set on the calling thread when a play, pause, resume or stop is queued, not when the device
     * confirms it; onTokenChanged and isPlaying read it.
     */
    private boolean isPlaying = false;

    /**
     * Non-null only while a live channel is cast, so a token change can replay it; playStream and
     * stop clear it.
     */
    private Channel channel;

    private ApiPresenter api;

    /**
     * Device position captured right after pause, in the device's time-string form, and handed
     * back by resume.
     */
    private String savedPosition;



    /**
     * The channel's remote id travels as the "ID" extra; onCreate reads it back with -1 when it is
     * missing.
     */
    public static Intent newLiveIntent(Context context, Channel channel) {
        Intent intent = new Intent(context, TubiControllerActivity.class);
        intent.setAction("ACTION_LIVE_TUBICAST");
        intent.putExtra("ID",channel.getRemoteId());

        return intent;
    }

    public static Intent newMovieIntent(Context context, String m3u8Url, String movieTitle) {
        Intent intent = new Intent(context, TubiControllerActivity.class);
        intent.setAction("ACTION_MOVIE_TUBICAST");
        intent.putExtra("STREAM_URL", m3u8Url);
        intent.putExtra("STREAM_NAME", movieTitle);

        return intent;
    }


    /**
     * Accepts "h:mm:ss" or "mm:ss" strings: "01:02:03" gives 3723 seconds, so 3723000 ms, and
     * "02:03" gives 123000 ms. Any other number of parts yields 0, and a non-numeric part throws
     * NumberFormatException.
     */
    public static long parseTimeToMillis(String time) {
        String[] split = time.split(":");
        long seconds = 0;
        if (split.length == 3) {
            seconds += Long.parseLong(split[0]) * 3600;
            seconds += Long.parseLong(split[1]) * 60;
            seconds += Long.parseLong(split[2]);
        }
        if (split.length == 2) {
            seconds += Long.parseLong(split[0]) * 60;
            seconds += Long.parseLong(split[1]);
        }

        return seconds * 1000;
    }

    /**
     * Inverse of parseTimeToMillis for the three-part form: 3723000 ms becomes "01:02:03". Hours
     * are not wrapped at 24, so 90000000 ms gives "25:00:00", and leftover milliseconds are
     * dropped.
     */
    public static String formatMillisToTime(long millis) {
        long seconds = millis / 1000;
        long hour =  seconds/ 3600 ;
        long minute = seconds / 60 % 60;
        long second = seconds % 60;
        return String.format(Locale.getDefault(),"%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Converts the position to the device's time-string form inside the queued task.
     */
    @Override
    public void seekTo(long millis) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                castController.seek(MemoDeviceServiceHelper.getInstance().getSelectedDevice(), formatMillisToTime(millis));
            }
        });
    }

    /**
     * Remembers the channel for token replays. The queued task stops the current media first and
     * plays only if stop reports success; the stream URL is resolved through the api when the task
     * runs, not when it is queued.
     */
    @Override
    public void playChannel(Channel channel) {

        this.channel = channel;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (castController.stop(MemoTVCastSDK.getSelectedDevice(), true)) {
                        castController.play(MemoTVCastSDK.getSelectedDevice(), api.resolveStreamUrl(channel.getStreamUrl()), channel.getName());
                    }
                }
            });
        isPlaying = true;
    }

    /**
     * A token change only matters while a live channel is playing; calling playChannel again
     * resolves its stream URL anew after the change.
     */
    @Override
    public void onTokenChanged(String token) {
        if (isPlaying) {
            if(channel != null){
                playChannel(channel);
            }
        }
    }


    /**
     * Plays the URL as given, without api resolution, and clears channel so token changes will not
     * restart it.
     */
    @Override
    public void playStream(String streamUrl, String streamName) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(castController.stop(MemoTVCastSDK.getSelectedDevice(), true)){
                    castController.play(MemoTVCastSDK.getSelectedDevice(), streamUrl, streamName);
                }
            }
        });
        channel = null;
        isPlaying = true;
    }
    /**
     * The callback runs on an executor thread, not the main thread, so callers must post any UI
     * work themselves.
     */
    @Override
    public void requestDuration(final Callback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long duration = parseTimeToMillis(castController.getMediaDuration(MemoTVCastSDK.getSelectedDevice()));
                callback.accept(duration);
            }
        });
    }

    /**
     * Same threading as requestDuration; the position string is parsed as in parseTimeToMillis.
     */
    @Override
    public void requestPosition(final Callback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long currentTime = parseTimeToMillis(castController.getPositionInfo(MemoTVCastSDK.getSelectedDevice()));
                callback.accept(currentTime);
            }
        });
    }

    /**
     * Used by requestDuration and requestPosition to return results from an executor thread.
     */
    public interface Callback<T> {
        void accept(T t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ae);

        // Kept for the token listener calls in onPause and onResume and for stream URL resolution
        // in playChannel.
        api = getApi();

        String action = getIntent().getAction();
        // An intent from neither newLiveIntent nor newMovieIntent has nothing to cast
        if (action == null) {
            finish();
            return;
        }

        // An unknown action leaves the activity open with no controller fragment.
        switch (action) {
            case "ACTION_LIVE_TUBICAST": {
                int channelId = getIntent().getIntExtra("ID", -1);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.hh, TubiLiveControllerFragment.newInstance(channelId))
                        .commit();
                break;
            }
            case "ACTION_MOVIE_TUBICAST": {
                String movieUrl = getIntent().getStringExtra("STREAM_URL");
                String movieTitle = getIntent().getStringExtra("STREAM_NAME");
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.hh, TubiMovieControllerFragment.newInstance(movieUrl,movieTitle))
                        .commit();
                break;
            }
        }

    }

    /**
     * Volume keys adjust the cast device instead of the phone; returning true consumes them so the
     * system volume stays unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                increaseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                decreaseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                mute();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * The token listener is held only while resumed, so token changes in the background do not
     * trigger a replay.
     */
    @Override
    protected void onPause() {
        super.onPause();
        api.setTokenListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        api.setTokenListener(this);
    }

    /**
     * After shutdown the executor accepts no new tasks; a command queued later throws
     * RejectedExecutionException under the default policy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragments' last commands, sent while they were destroyed, still run.
        executor.shutdown();
    }

    /**
     * Sets the device to its minimum volume rather than toggling; increaseVolume raises it again
     * from there.
     */
    public void mute() {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                Device device = MemoTVCastSDK.getSelectedDevice();
                int min = castController.getMinVolumeValue(device);
                castController.setVoice(device, min);
            }
        });

    }

    /**
     * Steps down by 10, clamped at the device minimum: at 5 with a minimum of 0 it becomes 0.
     */
    public void decreaseVolume() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Device device = MemoTVCastSDK.getSelectedDevice();
                int min = castController.getMinVolumeValue(device);
                castController.setVoice(device, Math.max(castController.getVoice(device) - 10, min));
            }
        });
    }

    /**
     * Steps up by 10, clamped at the device maximum: at 95 with a maximum of 100 it becomes 100.
     */
    public void increaseVolume() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Device device = MemoTVCastSDK.getSelectedDevice();
                int max = castController.getMaxVolumeValue(device);
                castController.setVoice(device, Math.min(max, castController.getVoice(device) + 10));
            }
        });
    }

    /**
     * State is cleared at once, so a token change after stopping does not restart playback.
     */
    @Override
    public void stop() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                castController.stop(MemoTVCastSDK.getSelectedDevice(), true);
            }
        });
        isPlaying = false;
        channel = null;
    }

    /**
     * The position is read after pausing and kept in savedPosition for resume; isPlaying turns
     * false so a token change while paused does no replay.
     */
    @Override
    public void pause() {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                castController.pause(MemoTVCastSDK.getSelectedDevice());
                savedPosition = castController.getPositionInfo(MemoTVCastSDK.getSelectedDevice());
            }
        });
        isPlaying = false;
    }

    /**
     * Continues from savedPosition, or from "00:00:00" if no pause has recorded a position yet.
     */
    @Override
    public void resume() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                castController.goon(MemoTVCastSDK.getSelectedDevice(), savedPosition != null ?
                        savedPosition : "00:00:00");
            }
        });
        isPlaying = true;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }
}
