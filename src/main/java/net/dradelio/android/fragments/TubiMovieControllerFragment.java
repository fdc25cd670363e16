/*
 * Shows a remote playback controller for one stream. onCreate reads the stream url and name from
 * the arguments and asks the host activity, which must implement PlayerControls, to play it. While
 * the fragment is resumed, progressUpdater polls the player once a second for duration and
 * position and mirrors them onto the seek bar and two mm:ss labels. Releasing the seek bar thumb
 * sends a seek, and the play button toggles between pause and resume. onAttach must run before
 * onCreate, because onCreate already calls the controller.
 */
package net.dradelio.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.memo.sdk.MemoTVCastSDK;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dradelio.android.R;
import net.dradelio.android.activities.TubiControllerActivity;
import net.dradelio.android.listeners.PlayerControls;

public class TubiMovieControllerFragment extends Fragment {
    @BindView(R.id.b_)
    TextView castTitle;
    @BindView(R.id.i6)
    SeekBar seekBar;

    @BindView(R.id.i7)
    TextView seekBarDuration;

    @BindView(R.id.i8)
    TextView seekBarTime;

    @BindView(R.id.gp)
    ImageButton playButton;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; every playback call and every
     * duration or position request goes through it.
     */
    private PlayerControls controller;

    private String streamUrl;

    private String streamName;

    /**
     * Duration and position in milliseconds, as last delivered by the player callbacks; both start
     * at 0, so the seek bar and labels read 00:00 until the first replies arrive.
     */
    private int duration = 0;
    private int position = 0;

    /**
     * Stores url and name under the keys that onCreate reads back; without these arguments both
     * fields stay null and playStream receives nulls.
     */
    public static TubiMovieControllerFragment newInstance(String url, String name) {
        TubiMovieControllerFragment fragment = new TubiMovieControllerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url", url);
        args.putString("stream_name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bm, container, false);
        ButterKnife.bind(this, root);

        // streamName is already set here because onCreate runs before onCreateView.
        castTitle.setText(streamName);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress in ms to minutes and leftover seconds, e.g. 125000 ms gives 2
                // minutes and 125 − 120 = 5 seconds, shown as "02:05"; minutes are not folded into
                // hours, so 3725000 ms shows "62:05". This also fires for the setProgress calls
                // made by progressUpdater, not only for user drags.
                seekBarTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()),
                        TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress())))
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent only when the user lets go of the thumb, not on every progress
                // step, so a drag produces one seekTo with the final position.
                controller.seekTo(seekBar.getProgress());
            }
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PlayerControls) {
            controller = (PlayerControls) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PlayerControls");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            streamUrl = bundle.getString("stream_url");
            streamName = bundle.getString("stream_name");
        }

        // The call on the next line relies on onAttach having stored the controller, which the
        // fragment lifecycle always runs before onCreate.
        MemoTVCastSDK.startSearchLiveDevice();

        controller.playStream(streamUrl, streamName);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        controller = null;
    }

    /**
     * The binding class attaches this handler to the play button. The icon is switched after each
     * call so that it shows the action the next tap will perform.
     */
    @OnClick
    public void onPlayClick() {
        if (controller.isPlaying()) {
            controller.pause();
            playButton.setImageResource(R.drawable.ac);
        } else {
            controller.resume();
            playButton.setImageResource(R.drawable.aa);
        }
    }

    // Polls duration and position from the player and refreshes the seek bar every second.
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Results come back through callbacks, and setMax and setProgress below use whatever
            // duration and position hold when they run; a reply delivered after this pass shows up
            // on the next tick.
            controller.requestDuration(new TubiControllerActivity.Callback<Long>() {
                @Override
                public void accept(Long value) {
                    // The value is narrowed to int because SeekBar works in ints; a value above
                    // Integer.MAX_VALUE ms would wrap.
                    duration = value.intValue();
                }
            });

            controller.requestPosition(new TubiControllerActivity.Callback<Long>() {
                @Override
                public void accept(Long value) {
                    position = value.intValue();
                }
            });

            seekBar.setMax(duration);
            seekBar.setProgress(position);
            // The runnable reschedules itself, so the single post in onResume keeps the loop going
            // until onPause removes it.
            seekBar.postDelayed(this, 1000);
            // Uses the same minutes:seconds arithmetic as the seek bar listener, applied here to
            // the maximum.
            seekBarDuration.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(seekBar.getMax()),
                    TimeUnit.MILLISECONDS.toSeconds(seekBar.getMax()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBar.getMax())))
            );
            seekBarTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress()),
                    TimeUnit.MILLISECONDS.toSeconds(seekBar.getProgress()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBar.getProgress())))
            );
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The post in onResume is paired with removeCallbacks in onPause, so only one polling loop
        // runs and it stops while the fragment is not visible.
        seekBar.post(progressUpdater);
    }

    @Override
    public void onPause() {
        super.onPause();

        seekBar.removeCallbacks(progressUpdater);
    }
}
