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
    @BindView
    TextView castTitle;
    @BindView
    SeekBar seekBar;

    @BindView
    TextView seekBarDuration;

    @BindView
    TextView seekBarTime;

    @BindView
    ImageButton playButton;

    private PlayerControls controller;

    private String streamUrl;

    private String streamName;

    private int duration = 0;
    private int position = 0;

    public static TubiMovieControllerFragment newInstance(String url, String name) {
        TubiMovieControllerFragment fragment = new TubiMovieControllerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url", url);
        args.putString("stream_name", name);
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bm, container, false);
        ButterKnife.a(this, root);

        castTitle.setText(streamName);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                controller.seekTo(seekBar.getProgress());
            }
        });

        return root;
    }

    @Override
    public void a(Context context) {
        super.a(context);

        if (context instanceof PlayerControls) {
            controller = (PlayerControls) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelSelectedListener");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Bundle bundle = i();
        if (bundle != null) {
            streamUrl = bundle.getString("stream_url");
            streamName = bundle.getString("stream_name");
        }

        MemoTVCastSDK.startSearchLiveDevice();

        controller.showError(streamUrl, streamName);
    }

    @Override
    public void c() {
        super.c();

        controller = null;
    }

    @OnClick
    public void onPlayClick() {
        if (controller.isPlaying()) {
            controller.showControls();
            playButton.setImageResource(R.drawable.ac);
        } else {
            controller.stop();
            playButton.setImageResource(R.drawable.aa);
        }
    }

    // Polls duration and position from the player and refreshes the seek bar every second.
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            controller.addCallback(new TubiControllerActivity.Callback<Long>() {
                @Override
                public void accept(Long value) {
                    duration = value.intValue();
                }
            });

            controller.removeCallback(new TubiControllerActivity.Callback<Long>() {
                @Override
                public void accept(Long value) {
                    position = value.intValue();
                }
            });

            seekBar.setMax(duration);
            seekBar.setProgress(position);
            seekBar.postDelayed(this, 1000);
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
    public void y() {
        super.y();

        seekBar.post(progressUpdater);
    }

    @Override
    public void z() {
        super.z();

        seekBar.removeCallbacks(progressUpdater);
    }
}
