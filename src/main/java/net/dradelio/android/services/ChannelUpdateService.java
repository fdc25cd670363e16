/*
 * Started service that reloads the channel list while the user is logged in and broadcasts
 * ACTION_CHANNEL_UPDATE after each successful load. onCreate starts a background HandlerThread
 * whose handler calls refreshChannels for every message. A Timer posts such a message every ten
 * minutes, and a start with update_now set to true posts one at once. The timer is created by the
 * first start command and cancelled in onDestroy.
 */
package net.dradelio.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.daldatro.android.api.ApiPresenter;

import java.util.Timer;
import java.util.TimerTask;

import net.dradelio.android.QHDApplication;

public class ChannelUpdateService extends Service {
	public static final String TAG = ChannelUpdateService.class.getSimpleName();
	private Timer timer;
	private Looper looper;
	private UpdateHandler handler;
	private ApiPresenter updateManager;

	/**
	 * Runs on the handler thread; when not logged in, nothing is requested and nothing is
	 * broadcast, and load errors are ignored.
	 */
	private void refreshChannels() {
		if (updateManager.isLoggedIn())
			updateManager.loadChannels(new ApiPresenter.ChannelsCallback() {
				@Override
				public void onLoaded() {
					sendBroadcast(new Intent("net.dradelio.android.actions.ACTION_CHANNEL_UPDATE"));
				}

				@Override
				public void onError() {

				}
			});
	}

	public static void start(Context context, boolean updateNow) {
		Intent intent = new Intent(context, ChannelUpdateService.class);
		intent.putExtra("update_now", updateNow);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		// Background priority keeps the periodic refresh off the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		looper = thread.getLooper();
		handler = new ChannelUpdateService.UpdateHandler(looper);
		updateManager = ((QHDApplication)getApplication()).getApi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		timer.cancel();
		timer = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start creates the timer, so repeated starts do not stack schedules; 1000
		// * 60 * 10 is 600000 ms, ten minutes, used both as the first delay and as the period.
		if (timer == null) {
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// The timer thread only posts a message; the refresh itself runs on the
					// handler's looper.
					android.os.Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			};
			timer.scheduleAtFixedRate(timerTask, 1000 * 60 * 10, 1000 * 60 * 10);
		}

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null)
				if (bundle.getBoolean("update_now", false)) {
					android.os.Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
		}
		// START_STICKY has the system recreate the service after it is killed, later calling here
		// with a null intent, which the check above skips.
		return START_STICKY;
	}

	private final class UpdateHandler extends Handler {
		public UpdateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			refreshChannels();
		}
	}
}
