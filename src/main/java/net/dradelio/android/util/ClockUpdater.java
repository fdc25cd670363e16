package net.dradelio.android.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Update time on the screen on schedule.
 *
 */
public class ClockUpdater {
    /**
     * Locale.US keeps formatting fixed across device locales; times look like 09:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private final TextView timeView, dateView;
    private Handler handler = new Handler();
    private Timer timer = new Timer();

    private class ClockTask extends TimerTask {
        @Override
        public void run() {
            // Views are only touched on the main looper; a run on the timer thread re-posts this
            // task through handler, so this object must be built on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(this);
            } else {
                Calendar instance = Calendar.getInstance();
                Date date = instance.getTime();
                if (timeView != null) {
                    timeView.setText(timeFormat.format(date));
                }

                if (dateView != null) {
                    dateView.setText(dateFormat.format(date));
                }
            }
        }
    };

    /**
     * Timer task object. Instantiated only when timer is running.
     * Null value denotes a stopped timer.
     */
    private TimerTask tickTask;

    public ClockUpdater(TextView timeView, TextView dateView) {
        this.timeView = timeView;
        this.dateView = dateView;
    }

    /**
     * Stops the timer requesting pending task to stop.
     */
    public void stop() {
        // Call only after start(); a tick already posted to handler may still update the views
        // once.
        tickTask.cancel();
        tickTask = null;
    }

    /**
     * Start timer and update clock views once per second.
     */
    public void start() {
        tickTask = new ClockTask();
        // First tick runs at once, then every 1000 ms. Pair each start() with stop(); tickTask
        // tracks only the latest task.
        timer.scheduleAtFixedRate(tickTask, 0, 1 * 1000);
    }
}
