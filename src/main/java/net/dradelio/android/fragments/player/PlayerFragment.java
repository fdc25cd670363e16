/*
 * Plays one stream URL into a surface view, with on-screen controls that fade out and can be
 * driven by touch or a TV remote. onCreate reads the URL from the arguments and gets the API and
 * settings from the hosting BaseActivity; onCreateView binds the views and builds the player type
 * chosen in settings. Player callbacks then hide the spinner and set the seekbar range and
 * duration label. A handler holds the pending hide-controls task, and a seekbar task that reposts
 * itself syncs progress every second between onResume and onPause. When the cast setting is on, it
 * also listens for cast devices and shows a cast button while any are known.
 */
package net.dradelio.android.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.utils.Preferences;
import com.daldatro.player.ExoMediaPlayer;
import com.daldatro.player.MediaPlayerApi;
import com.daldatro.player.NativeMediaPlayer;
import com.daldatro.error.CodedException;
import com.memo.cable.MemoDeviceServiceHelper;
import com.memo.sdk.IMemoDeviceListener;
import com.memo.sdk.MemoTVCastSDK;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.TubiControllerActivity;

import org.cybergarage.upnp.Device;

public class PlayerFragment extends Fragment implements View.OnKeyListener, SeekBar.OnSeekBarChangeListener, MediaPlayerApi.PlayerListener, IMemoDeviceListener {

    /**
     * Implemented by the hosting context; onAttach picks it up only if the context implements it,
     * and onDetach clears it.
     */
    public interface PlayerCallbacks {
        void onPlayerClose();

        void onMediaEnded();
    }
    public static final String TAG = MoviePlayerFragment.class.getSimpleName();

    protected MediaPlayerApi player;
    protected ApiPresenter sessionManager;

    private Handler handler = new Handler();
    /**
     * One shared instance, so showControls can remove the pending hide before posting a new one
     * and at most one hide is queued.
     */
    private HideControlsTask hideControlsTask = new HideControlsTask();
    private Runnable progressTask;
    protected PlayerCallbacks callbacks;
    /**
     * Becomes true on the first ready state and never goes back to false. Until then, seek
     * buttons, resume and progress sync do nothing, and the first transition applies any seekbar
     * progress already set.
     */
    protected boolean playerReady = false;
    /**
     * True while the seekbar is dragged by touch, so the progress task doesn't move the thumb
     * under the finger.
     */
    protected boolean seeking = false;
    private boolean controlsVisible = true;
    /**
     * Set when D-pad focus moves to the seekbar so the controls don't auto-hide; DPAD_UP in
     * seekBarKeyListener clears it.
     */
    private boolean controlsLocked = false;
    protected String streamUrl;
    protected Preferences settings;

    /**
     * Counts errors reported by the player; only the first one hides the loading spinner.
     */
    private int errorCount = 0;

    @BindView(R.id.hh)
    AspectRatioFrameLayout frameLayout;
    @BindView(R.id.j8)
    SurfaceView surfaceView;
    @BindView(R.id.c1)
    LinearLayout controlRoot;
    @BindView(R.id.i6)
    SeekBar seekbar;
    @BindView(R.id.i8)
    TextView seekBarTime;
    @BindView(R.id.i7)
    TextView seekBarDuration;
    @BindView(R.id.bz)
    ImageButton buttonPlay;
    @BindView(R.id.bw)
    ImageButton buttonBackward;
    @BindView(R.id.c0)
    ImageButton buttonRewind;
    @BindView(R.id.bx)
    ImageButton buttonFastForward;
    @BindView(R.id.by)
    ImageButton buttonForward;
    @BindView(R.id.h3)
    ProgressBar progressBar;
    @BindView(R.id.gs)
    View controls;

    @BindView(R.id.b2)
    ImageButton buttonMemoCast;

    /**
     * Picks the icon from the live playing state, so call it after changing play-when-ready; a
     * null player shows the not-playing icon.
     */
    private void updatePlayButton() {
        buttonPlay.setImageResource(player != null && player.isPlaying() ? R.drawable.aa : R.drawable.ac);
    }

    /**
     * Overridable hook run once from onCreateView; the base keeps the whole video fitted inside
     * the frame.
     */
    protected void configureAspectRatio(AspectRatioFrameLayout frameLayout) {
        frameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    /**
     * The URL goes under "stream_url", the same key readArguments reads back in onCreate.
     */
    public static PlayerFragment newInstance(String streamUrl) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("stream_url", streamUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onError(Exception e) {
        // With the pre-increment, the first error counts as 1; errors 2 and 3 leave the progress
        // bar alone.
        if (++errorCount == 1) {
            progressBar.setVisibility(View.GONE);
        }
        // An error carrying code 500 closes the hosting activity; every error is still logged
        // below.
        if (e instanceof CodedException && ((CodedException) e).getErrorCode() == 500) {
            getActivity().finish();
        }
        Log.e(TAG, "Player fragment error", e);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player renders into the surface view being destroyed, so it is released along with
        // the views.
        if (player != null) {
            Log.d(TAG, "Releasing player");
            player.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b_, container, false);
        // Binding must come before configureAspectRatio and preparePlayer, which use the bound
        // frame and surface view.
        ButterKnife.bind(this, view);
        configureAspectRatio(frameLayout);
        // Without a URL no player is built and player stays null, which the seek buttons and
        // progress task check for.
        if (streamUrl != null) {
            preparePlayer();
        } else {
            Log.e(TAG, "Stream url is null.");
        }
        seekbar.setOnSeekBarChangeListener(PlayerFragment.this);
        // Only created here; onResume is what first posts it.
        progressTask = createProgressTask();
        seekbar.setOnKeyListener(seekBarKeyListener);
        return view;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // For example, 1920 by 1080 gives the frame a ratio of about 1.78.
        frameLayout.setAspectRatio((float) width / height);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlayerCallbacks) {
            callbacks = (PlayerCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
        // The hosting activity must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        sessionManager = baseActivity.getApi();
        settings = baseActivity.getSettings();
    }

    /**
     * Restarts the 5-second auto-hide on each call. Any pending hide is dropped, and a new one is
     * posted unless the controls are locked or a player exists but isn't playing, so paused video
     * keeps its controls up.
     */
    public void showControls() {
        if (!controlsVisible) {
            // Cancelling first keeps a running fade-out from finishing at zero alpha after this
            // fade-in starts.
            controlRoot.animate().cancel();
            controlRoot.animate().alpha(1f).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(250).start();
            controlsVisible = true;
        }
        handler.removeCallbacks(hideControlsTask);
        if (!controlsLocked) {
            if (player != null) {
                if (player.isPlaying()) {
                    handler.postDelayed(hideControlsTask, 5000);
                }
            } else {
                handler.postDelayed(hideControlsTask, 5000);
            }
        }
    }

    public void hideControls() {
        if (controlsVisible) {
            controlRoot.animate().cancel();
            controlRoot.animate().alpha(0).translationY(30).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(250).start();
            controlsVisible = false;
            // Focus goes to the fragment root so remote keys still reach onKey once the controls
            // are gone.
            View view = getView();
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    /**
     * Checks the state again when it fires, because playback may have paused during the 5-second
     * delay; a paused player keeps its controls.
     */
    class HideControlsTask implements Runnable {
        @Override
        public void run() {
            if (player == null) {
                hideControls();
            } else if (player.isPlaying()) {
                hideControls();
            }
        }
    }

    /**
     * Runs on the seekbar's message queue and reposts itself every 1000 ms; onResume starts the
     * loop and onPause removes it.
     */
    class ProgressUpdateTask implements Runnable {

        @Override
        public void run() {
            if (player != null) {
                // The max is refreshed every tick, not only at the ready state, so it follows
                // later duration values from the player.
                seekbar.setMax((int) player.getDuration());
            }
            if (playerReady) {
                // Skipped while touch-dragging or while the seekbar holds D-pad focus, so a
                // position the user is choosing isn't overwritten.
                if (!seeking && !seekbar.isFocused()) {
                    if (player != null) {
                        seekbar.setProgress((int) player.getCurrentPosition());
                    }
                }
            }
            seekbar.postDelayed(this, 1000);
        }
    }

    /**
     * Overridable hook so a subclass can supply its own progress runnable.
     */
    protected Runnable createProgressTask() {
        return new ProgressUpdateTask();
    }

    /**
     * Stays -1 until createPlayer reads the setting.
     */
    private int playerType = -1;

    protected MediaPlayerApi createPlayer() {
        this.playerType = settings.getPlayer();

        // Setting 0 gives the native player and 1 the ExoPlayer-based one; any other value, e.g.
        // 2, is logged and falls back to the native player.
        switch (playerType) {
            case 0: {
                return new NativeMediaPlayer(getActivity(), false);
            }
            case 1:
                return new ExoMediaPlayer(getActivity(), new Handler(), false);
            default: {
                Log.e("QHDPlayer", "Player with id=" + playerType + " doesnt exist. Loading native player.");
                return new NativeMediaPlayer(getActivity(), false);
            }
        }
    }

    protected void preparePlayer() {
        Log.d(TAG, "Preparing player: " + streamUrl);
        // Any earlier player is released first, so the fragment holds at most one player at a
        // time.
        if (player != null) {
            player.release();
        }
        player = createPlayer();
        player.prepare();
        player.setVideoSurfaceView(surfaceView);
        player.setPlayWhenReady(true);
        // The listener is attached before play, so the state changes from loading this URL are
        // delivered to this fragment.
        player.setPlayerListener(this);
        player.play(streamUrl);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    protected void readArguments(Bundle arguments) {
        this.streamUrl = arguments.getString("stream_url");
    }

    @Override
    public void onPlayerStateChanged(int playbackState) {
        // 3: player is ready
        if (playbackState == ExoPlayer.STATE_READY) {
            progressBar.setVisibility(View.GONE);
            Log.d(TAG, "Player ready: " + streamUrl);
            // Seekbar values are milliseconds of playback.
            seekbar.setMax((int) player.getDuration());

            // Formats the max as minutes:seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
            // seconds, printed as "02:05". Minutes are not wrapped into hours, so 3725000 ms
            // prints "62:05".
            String timerString = String.format(Locale.getDefault(), "%02d:%02d"
                    , TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()),
                    TimeUnit.MILLISECONDS.toSeconds(seekbar.getMax()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()))
            );
            seekBarDuration.setText(timerString);

            // Only on the first ready state, a progress already on the seekbar, e.g. 30000,
            // becomes a seek to 30000 ms.
            if (!playerReady && seekbar.getProgress() > 0) {
                player.seekTo(seekbar.getProgress());
            }
            playerReady = true;
        }
    }

    @OnClick(R.id.b2)
    public void onCast() {
        // Opens the cast controller with the URI that sessionManager.buildTokenUri derives from
        // the stream URL, plus a fixed title.
        startActivity(TubiControllerActivity.newMovieIntent(getActivity(), sessionManager.buildTokenUri(streamUrl), "Title"));
    }

    @Override
    public void onDeviceAdd(Device device) {
        Log.i("TeraCast", "onDeviceAdd: " + device + ", device count: " + MemoDeviceServiceHelper.getInstance().getDevices().size());
        // View.post runs the visibility change on the UI thread; the button shows while the helper
        // lists at least one device.
        buttonMemoCast.post(new Runnable() {
            @Override
            public void run() {
                buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDeviceCheated(String s, String s1) {

    }

    @Override
    public void onDeviceRemove(Device device) {
        Log.i("TeraCast", "onDeviceRemove: " + device + ", device count: " + MemoDeviceServiceHelper.getInstance().getDevices().size());
        // Same update as on add, so the button hides once the last device is gone.
        buttonMemoCast.post(new Runnable() {
            @Override
            public void run() {
                buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        showControls();
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Keeps the controls visible while the seekbar has focus: showControls then
                    // drops the pending hide. seekBarKeyListener unlocks them on DPAD_UP.
                    controlsLocked = true;
                    showControls();
                    if (controlsVisible) {
                        seekbar.requestFocus();
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    seekBack();
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    seekForward();
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    togglePlay();
                    showControls();
                    return true;
                }
                // Stop is handled as a pause through play-when-ready; player.stop() is not called
                // here.
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    if(player.isPlaying()) {
                        player.setPlayWhenReady(false);
                    }
                    showControls();
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    player.setPlayWhenReady(true);
                    updatePlayButton();
                    showControls();
                    return true;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    player.setPlayWhenReady(false);
                    updatePlayButton();
                    showControls();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Both labels are recomputed on each change, in the same minutes:seconds format as
        // onPlayerStateChanged. The current time comes from the callback's seekBar and the
        // duration from the bound seekbar.
        String timerString = String.format(Locale.getDefault(), "%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()),
                TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()))
        );

        seekBarTime.setText(timerString);


        timerString = String.format(Locale.getDefault(), "%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()),
                TimeUnit.MILLISECONDS.toSeconds(seekbar.getMax()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekbar.getMax()))
        );
        seekBarDuration.setText(timerString);

        // Only user changes restart the hide timer; the progress task's updates arrive with
        // fromUser false and leave the timer alone.
        if (fromUser) {
            showControls();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While this is set, the progress task stops writing to the seekbar.
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The seek runs once on release rather than at each drag step.
        player.seekTo(seekBar.getProgress());
    }

    @OnClick(R.id.j8)
    public void onSurfaceClick() {
        showControls();
    }

    @OnClick(R.id.bw)
    public void seekBack() {
        if (player != null && playerReady) {
            // Clamped at 0, so a back skip from 4000 ms lands at 0 rather than at -6000.
            long seekTo = Math.max(0, player.getCurrentPosition() - 10000);
            player.seekTo(seekTo);
        }
        showControls();
    }

    @OnClick(R.id.by)
    public void seekForward() {
        if (player != null && playerReady) {
            // Clamped one millisecond short of the end: with a 60000 ms duration and position
            // 55000, the target is 59999 instead of 65000.
            long seekTo = Math.min(player.getDuration() - 1, player.getCurrentPosition() + 10000);
            player.seekTo(seekTo);
        }
        showControls();
    }

    @OnClick(R.id.bz)
    public void togglePlay() {
        if (player != null) {
            // Decides from the live state, and updatePlayButton then reads that state again to
            // pick the icon.
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            } else {
                player.setPlayWhenReady(true);
            }
        }
        updatePlayButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Lets the root view take focus and sends its key events to onKey, which is how remote
            // keys reach the controls.
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(this);
        }

        if (player != null) {
            // Playback restarts only after the first ready state; before that the player keeps its
            // own play-when-ready value.
            if (playerReady) {
                if (!player.isPlaying()) {
                    Log.d(TAG, "Resuming player");
                    player.setPlayWhenReady(true);
                }
            }
        }

        // Starts the once-a-second progress loop that onPause removes.
        seekbar.post(progressTask);

        // Cast discovery runs only when the cast setting is on, and onPause checks the same
        // setting before unregistering.
        if (((BaseActivity) getActivity()).getSettings().getMemoCast()) {

            MemoTVCastSDK.onResume(getActivity());
            MemoTVCastSDK.registerDeviceListener(this);
            MemoTVCastSDK.startSearchLiveDevice();

            // Sets the button from the devices known right now, before any add or remove callback
            // arrives.
            buttonMemoCast.setVisibility(MemoDeviceServiceHelper.getInstance().getDevices().size() > 0 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Handles keys while the seekbar holds focus. Keys not matched here return false, so the
     * seekbar's own key handling still applies.
     */
    private View.OnKeyListener seekBarKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        View view = PlayerFragment.this.getView();
                        if (view != null) {
                            view.requestFocus();
                        }
                        // With the lock cleared, the next showControls can schedule the hide
                        // again.
                        controlsLocked = false;
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER: {
                        // Turns the position scrubbed with the D-pad into an actual seek.
                        player.seekTo(seekbar.getProgress());
                        return true;
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Stops the progress loop so it doesn't keep ticking while the fragment is paused.
        seekbar.removeCallbacks(progressTask);
        // A ready, playing player is paused so onResume can restart it; otherwise, for example
        // while still loading or already paused, the player is stopped.
        if (player != null && playerReady && player.isPlaying()) {
            Log.d(TAG, "Pausing player");
            player.setPlayWhenReady(false);
        } else {
            if (player != null) {
                Log.d(TAG, "Stopping player");
                player.stop();
            }
        }

        if (((BaseActivity) getActivity()).getSettings().getMemoCast()) {
            MemoTVCastSDK.unRegisterDeviceListener(this);
            MemoTVCastSDK.onPause(getActivity());
        }
    }
}
