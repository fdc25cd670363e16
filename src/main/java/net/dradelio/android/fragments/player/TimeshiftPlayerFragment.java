/*
 * Plays a recorded stream on a timeline built from recording ranges that a session manager
 * returns, and lets the user move back in time. The seek bar holds milliseconds counted from the
 * first range's start, while the player keeps its own position. Multiplying resolvePosition of a
 * range by 1000 and subtracting it converts a bar position into a player position. Dragging the
 * bar, a time picker opened by tap or Enter, and horizontal scrolls over the video all end in the
 * same lookup: inside a range, seek to the converted position; in a gap, jump to the next range's
 * start. A task that runs once per second keeps the bar, its maximum and the label showing how far
 * playback is behind now up to date.
 */
package net.dradelio.android.fragments.player;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.OnClick;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.daldatro.android.models.stream.StreamInfo;
import com.daldatro.android.models.stream.StreamRange;
import com.daldatro.android.utils.RetrofitErrorHandler;
import com.daldatro.player.ExoMediaPlayer;
import com.daldatro.player.MediaPlayerApi;

import retrofit2.Response;

import net.dradelio.android.R;
import net.dradelio.android.views.SeekBarSegmentDrawable;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeshiftPlayerFragment extends PlayerFragment
        implements TimePickerDialog.OnTimeSetListener,
        GestureDetector.OnGestureListener {

    private String streamName;
    /**
     * Start of the recording in seconds. Every use multiplies it by 1000 to compare it with
     * wall-clock milliseconds or seek bar values.
     */
    private long timestampBegin;
    /**
     * Recording ranges from the status request. It stays null until that response arrives, and
     * several callbacks wait or return early while it is null.
     */
    private StreamInfo schedule;

    private GestureDetectorCompat gestureDetector;
    private Handler delayHandler;

    private TextView scrollHintView;
    /**
     * Requested start in epoch milliseconds, or -1 when none was passed. It is applied only on the
     * first ready state.
     */
    private long seekToPosition;

    /**
     * Pending scroll jump in minutes, positive for forward. onScroll adds to it, and
     * ScrollResetTask uses it and then sets it back to zero.
     */
    private float scrollOffset = 0f;
    private Runnable scrollResetRunnable = new ScrollResetTask();

    /**
     * These bundle keys must match the ones readArguments reads. If seekTo is left out it reads
     * back as -1, which means no initial seek.
     */
    public static TimeshiftPlayerFragment newInstance(final String streamName, final String streamUrl,
                                                      final long timestampBegin, final long seekTo) {
        TimeshiftPlayerFragment fragment = new TimeshiftPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stream_url", streamUrl);
        bundle.putString("stream_name", streamName);
        bundle.putLong("timestamp_begin", timestampBegin);
        bundle.putLong("seekTo", seekTo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows how far the given lag is behind now. Under one minute it reads LIVE; otherwise it
     * shows negative hours and minutes, e.g. 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes,
     * so "-01:30".
     */
    private void updateDurationLabel(final long millis) {
        if (millis < TimeUnit.MINUTES.toMillis(1))
            seekBarDuration.setText(" LIVE ");
        else
            seekBarDuration.setText(String.format(Locale.getDefault(), "-%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                            .toHours(millis))));
    }

    @OnClick
    public void onDurationClick() {
        showTimePicker();
    }

    private void showTimePicker() {
        // The picker opens on the lag between now and the current bar position, not on a clock
        // time. A lag of 2 h 15 min opens it at 2:15, and onTimeSet reads the picked value back
        // the same way.
        long cur = Calendar.getInstance().getTimeInMillis()
                - (timestampBegin * 1000L + seekbar.getProgress());

        new TimePickerDialog(getActivity(), this,
                (int) TimeUnit.MILLISECONDS.toHours(cur),
                (int) (TimeUnit.MILLISECONDS.toMinutes(cur)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                        .toHours(cur))),
                DateFormat.is24HourFormat(getActivity())).show();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The elapsed-time label is hidden. The duration label is made clickable and focusable so
        // the time picker can be reached by touch or by D-pad.
        seekBarTime.setVisibility(View.GONE);
        seekBarDuration.setClickable(true);
        seekBarDuration.setFocusable(true);

        // A text overlay centred over the video that shows the pending scroll jump while the user
        // drags.
        scrollHintView = new TextView(getActivity());
        scrollHintView.setBackgroundResource(R.color.a5);
        scrollHintView.setPadding(16, 16, 16, 16);
        scrollHintView.setVisibility(View.GONE);
        scrollHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48f);

        frameLayout.addView(scrollHintView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Touches on the video go to the gesture detector, which onCreate builds before this view
        // exists. Of its callbacks, only onScroll acts.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // Controls stay hidden until the player is ready and the ranges are known;
        // onPlayerStateChanged then shows them.
        controls.setVisibility(View.GONE);

        sessionManager.getRecordingStatus(streamName,
                Long.toString(timestampBegin),
                new RetrofitErrorHandler<List<StreamInfo>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<StreamInfo>> call, Response<List<StreamInfo>> response) {
                        if (response.isSuccessful()) {
                            List<StreamInfo> streamInfos = response.body();
                            // Only the first entry of the reply is used, and its ranges become the
                            // timeline for every seek.
                            schedule = streamInfos.get(0);

                            // This logging reads the first and last range, and it is skipped when
                            // the list is empty.
                            try {
                                Log.d(TAG, "onResponse: " + "first: " + schedule.getRanges().get(0).toString());
                                Log.d(TAG, "onResponse: " + "last: " + schedule.getRanges().get(schedule.getRanges().size() - 1).toString());
                                Log.d(TAG, "onResponse: " + "current time: " + Calendar.getInstance().getTimeInMillis());
                            } catch (IndexOutOfBoundsException ignored) {
                            }

                            // The bar is drawn again from the ranges once they are known.
                            seekbar.setProgressDrawable(new SeekBarSegmentDrawable(seekbar, schedule.getRanges()));
                        }
                    }
                });

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects must exist before onCreateView runs. The handler serves retries and scroll
        // timeouts; the touch listener needs the detector.
        delayHandler = new Handler();
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
    }

    @Override
    protected void configureAspectRatio(final AspectRatioFrameLayout frameLayout) {
        // Fill mode stretches the video to the set ratio. Setting values 1, 2 and 3 pick 4:3, 16:9
        // and 21:9; any other value leaves the ratio unchanged.
        frameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        switch (settings.getPlayerRatio()) {
            case 1:
                frameLayout.setAspectRatio(4 / 3f);
                break;

            case 2:
                frameLayout.setAspectRatio(16 / 9f);
                break;

            case 3:
                frameLayout.setAspectRatio(21 / 9f);
                break;
        }
    }

    @Override
    public void onError(final Exception e) {
        super.onError(e);

        // start playing again in 1 second
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before the first ready state the player is prepared again. After it, the stream
                // URL is replayed only when playback has stopped.
                if (!playerReady)
                    preparePlayer();

                else if (player != null && !player.isPlaying())
                    player.play(streamUrl);
            }
        }, 1000);
    }

    @Override
    protected Runnable createProgressTask() {
        return new LiveProgressTask();
    }

    @Override
    protected MediaPlayerApi createPlayer() {
        return new ExoMediaPlayer(getActivity(), new Handler(), false);
    }

    @Override
    protected void readArguments(Bundle b) {
        super.readArguments(b);
        streamName = b.getString("stream_name");
        timestampBegin = b.getLong("timestamp_begin");
        // Defaults to -1, so a missing argument means no initial seek.
        seekToPosition = b.getLong("seekTo", -1L);
    }

    private StreamRange currentSegment;

    @Override
    public void onPlayerStateChanged(final int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {
            // The recordings may come after the player is ready: look again in a second.
            if (schedule == null) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPlayerStateChanged(playbackState);
                    }
                }, 1000);
                return;
            }
            progressBar.setVisibility(View.GONE);
            Log.d(TAG, "Player ready: " + streamUrl);

            StreamRange last = schedule.getRanges().get(schedule
                    .getRanges().size() - 1);
            StreamRange first = schedule.getRanges().get(0);

            // The maximum is the larger of two values: the span from the first range's start to
            // the last range's end, and the player duration shifted by the last range's offset.
            // E.g. a 3,600 s span gives 3,600,000, while a duration of 3,500,000 plus 200 s gives
            // 3,700,000, so the maximum is 3,700,000.
            seekbar.setMax((int) Math.max(
                    (last.getEnd() - first.getFrom()) * 1000L,
                    player.getDuration() + schedule.resolvePosition(last)
                            * 1000L));

            controls.setVisibility(View.VISIBLE);
            showControls();

            // The requested position is applied only once, on the first ready state, and only if
            // one was given and it is not before the recording start.
            if (!playerReady && seekToPosition != -1 && seekToPosition >= (timestampBegin * 1000L)) {
                // seek to given position
                long diff = seekToPosition - schedule.getRanges().get(0).getFrom() * 1000L;
                StreamRange segment;

                if ((segment = schedule.rangeAt(diff)) == null) {
                    StreamRange nextRange = schedule.nextRangeAt(diff);
                    StreamRange firstRange = schedule.getRanges().get(0);

                    // The target falls in a gap between ranges, so playback jumps to the start of
                    // the next range.
                    player.seekTo(
                            (nextRange.getFrom() - firstRange.getFrom() - schedule.resolvePosition(nextRange))
                                    * 1000L
                    );
                    currentSegment = nextRange;
                } else {
                    // Inside a range, the range's offset in milliseconds is subtracted from the
                    // bar position to get the player position.
                    long playbackTime = (diff) - (schedule.resolvePosition(segment) * 1000L);
                    currentSegment = segment;
                    player.seekTo(playbackTime);
                }
            }

            // This is set after the seek, so the initial position is never applied twice.
            playerReady = true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollHintView.setVisibility(View.VISIBLE);
        // Each 10 pixels of horizontal drag counts as one minute. distanceX is the previous X
        // minus the current X, so dragging right adds time.
        scrollOffset -= distanceX / 10;
        // The size of the offset is split into hours and minutes, e.g. -75 gives 1 h 15 min, shown
        // with a minus sign.
        int hours = (int) TimeUnit.MINUTES.toHours((long) Math.abs(scrollOffset));
        int minutes = (int) (Math.abs(scrollOffset) - TimeUnit.HOURS.toMinutes(hours));
        scrollHintView.setText(
                getString(R.string.ek, scrollOffset < 0 ? "-" : "+", hours, minutes)
        );

        // Posting the task again on each scroll event means the jump happens 2 seconds after the
        // last event.
        delayHandler.removeCallbacks(scrollResetRunnable);
        delayHandler.postDelayed(scrollResetRunnable, 2000);

        Log.d(TAG, "onScroll: " + hours + "h" + minutes + "m");
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Any key shows the controls. Enter and D-pad centre open the time picker on key down and
        // are consumed; other keys go to the parent handler.
        showControls();
        boolean consumed = false;

        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showTimePicker();
                    consumed = true;
                    break;
            }
        }

        return consumed || super.onKey(view, keyCode, keyEvent);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        if (schedule != null && player != null) {
            // A bar position past the player's duration makes the player seek to its end instead.
            if (seekBar.getProgress() > player.getDuration()) {
                seeking = false;
                player.seekTo(this.player.getDuration());

            } else {
                seeking = false;
                StreamRange segment;

                // Same lookup as the initial seek. In a gap, the bar snaps to the next range's
                // start and the player seeks to that range's converted start.
                if ((segment = schedule.rangeAt(seekBar.getProgress())) == null) {
                    StreamRange nextRange = schedule.nextRangeAt(seekBar.getProgress());
                    StreamRange firstRange = schedule.getRanges().get(0);

                    seekBar.setProgress((int) ((nextRange.getFrom() - firstRange.getFrom()) * 1000L));

                    player.seekTo(
                            (nextRange.getFrom() - firstRange.getFrom() - schedule.resolvePosition(nextRange))
                                    * 1000L
                    );

                } else {
                    long playbackTime = seekBar.getProgress()
                            - (schedule.resolvePosition(segment) * 1000L);

                    currentSegment = segment;
                    player.seekTo(playbackTime);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);

        // Only user drags update the label here. For other progress changes, LiveProgressTask or
        // onTimeSet sets the label.
        if (fromUser) {
            // update duration label
            updateDurationLabel(Calendar.getInstance().getTimeInMillis() -
                    (timestampBegin * 1000L + progress));
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        Log.d(TAG, "onTimeSet: " + hourOfDay + ":" + minute);
        // Until the recordings arrive there is no range to seek in.
        if (schedule == null)
            return;
        long now = Calendar.getInstance().getTimeInMillis();
        // The picked hours and minutes are read as a lag behind now, as in showTimePicker. If now
        // is 10 h after the start and 1:30 is picked, progress is 8.5 h, or 30,600,000 ms, which
        // is then kept within the bar's range.
        long progress = now
                - (TimeUnit.HOURS.toMillis(hourOfDay) +
                TimeUnit.MINUTES.toMillis(minute))
                - timestampBegin * 1000L;
        progress = Math.max(0, Math.min(seekbar.getMax(), progress));

        seekbar.setProgress((int) progress);

        StreamRange segment;

        // The lookup reads the bar's stored progress back rather than the local value.
        if ((segment = schedule.rangeAt(seekbar.getProgress())) == null) {
            StreamRange nextRange = schedule.nextRangeAt(seekbar.getProgress());
            StreamRange firstRange = schedule.getRanges().get(0);

            seekbar.setProgress((int) ((nextRange.getFrom() - firstRange.getFrom()) * 1000L));

            player.seekTo(
                    (nextRange.getFrom() - firstRange.getFrom() - schedule.resolvePosition(nextRange))
                            * 1000L
            );

        } else {
            long playbackTime = seekbar.getProgress()
                    - (schedule.resolvePosition(segment) * 1000L);

            currentSegment = segment;
            player.seekTo(playbackTime);

            // The label is updated only in the in-range branch.
            updateDurationLabel(now - (progress + timestampBegin * 1000L));
        }
    }

    /**
     * Applies the collected scroll jump once scrolling has paused.
     */
    private class ScrollResetTask implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "run: " + (int) scrollOffset);

            // The offset is cut down to whole minutes, so a drag worth less than one minute
            // changes nothing. The bar moves by the offset, and onStopTrackingTouch does the seek.
            if ((int) scrollOffset != 0) {
                seekbar.setProgress(seekbar.getProgress() +
                        (int) TimeUnit.MINUTES.toMillis((long) scrollOffset));
                onStopTrackingTouch(seekbar);
            }

            scrollOffset = 0;
            scrollHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once per second and keeps the bar maximum, position and lag label current. While the
     * ranges are unknown it only schedules itself again.
     */
    private class LiveProgressTask implements Runnable {

        @Override
        public void run() {
            if (schedule == null)
                seekbar.postDelayed(this, 1000);

            else {
                StreamRange last = schedule.getRanges()
                        .get(schedule.getRanges().size() - 1);
                StreamRange first = schedule.getRanges().get(0);

                seekbar.setMax((int) (Math.max(
                        (last.getEnd() - first.getFrom()) * 1000L,
                        player.getDuration()
                                + schedule.resolvePosition(last) * 1000L)));

                // The bar follows the player only when it is ready, not being dragged and not
                // focused. This way a user moving it by drag or D-pad is not overridden.
                if (playerReady && !seeking
                        && !seekbar.isFocused()) {
                    if (player != null) {

                        // find the current segment
                        if (currentSegment == null
                                || (seekbar.getProgress() / 1000f) >= (currentSegment.getEnd() - first.getFrom())) {
                            StreamRange tmpSegment = currentSegment
                                    = schedule.rangeAt(seekbar.getProgress());

                            if (tmpSegment == null) {
                                tmpSegment = currentSegment
                                        = schedule.nextRangeAt(seekbar.getProgress());
                            }

                            currentSegment = tmpSegment;
                        }

                        // Adding the range's offset to the player position gives the bar position,
                        // the reverse of the seek conversion.
                        int progress = (int) (player.getCurrentPosition()
                                + schedule.resolvePosition(currentSegment) * 1000f);

                        seekbar.setProgress(progress);
                    }
                }

                // update duration label
                long cur = Calendar.getInstance().getTimeInMillis()
                        - (timestampBegin * 1000L + seekbar.getProgress());

                updateDurationLabel(cur);

                seekbar.postDelayed(this, 1000);
            }
        }
    }
}
