/*
 * Started service that picks a server by ping time and records the choice. Each start command
 * loads servers from the database and runs SelectServerTask. The task pings each server in the
 * background, then on the main thread it stores the selected server, passes its IP to the API
 * object, broadcasts SERVER_SELECTED and stops the service. When there are no servers, it stops
 * without selecting anything.
 */
package net.dradelio.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.stealthcopter.networktools.Ping;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.Server;
import com.daldatro.android.utils.DbQueries;

import java.net.UnknownHostException;
import java.util.List;

import net.dradelio.android.QHDApplication;

public class SelectServerService extends Service {
	public static final String TAG = SelectServerService.class.getSimpleName();
	private ApiPresenter serverManager;

	public SelectServerService() {
	}

	public static void start(Context context) {
		Log.d(TAG, "Sending service start intent...");
		Intent intent = new Intent(context, SelectServerService.class);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serverManager = ((QHDApplication)getApplication()).getApi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "destroying service");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Starting server selection service...");
		List<Server> servers = DbQueries.getServers(false);
		// Every start launches a new task on a snapshot of the current server list.
		new SelectServerTask().execute(servers.toArray(new Server[]{}));

		return super.onStartCommand(intent, flags, startId);
	}

	class SelectServerTask extends AsyncTask<Server, com.stealthcopter.networktools.ping.PingResult, Server>
	{

		/**
		 * Picks the server with the lowest average ping time, weighting servers later in the list higher.
		 * @param servers candidate servers
		 * @return selected server, the first server if none could be reached, or null if there are none
		 */
		protected Server pickFastest(Server... servers) {
			Server selected = null;
			// Only read once selected is set, so its starting value never wins a comparison.
			float bestAvg = 0;
			for (int i = 0; i < servers.length; i++) {
				Server server = servers[i];
				Ping pingMacro = null;
				try {
					// Each ping waits at most 500 ms; a host that cannot be resolved skips the
					// server entirely.
					pingMacro = Ping.onAddress(server.getIp()).setTimeOutMillis(500);
					float avg = 0;
					final int count = 3;
					for (int j = 0; j < count; j++) {
						com.stealthcopter.networktools.ping.PingResult result = pingMacro.doPing();
						avg += result.getTimeTaken();
						onProgressUpdate(result);
					}
					// Weighting by position: an average of 40 ms gives 40 at index 0 and 60 at
					// index 5 (times 1.5), so a later server must be faster by that factor to win.
					avg /= count;
					avg *= 1 + i / 10f;
					// Strict less-than keeps the earlier server when weighted times tie.
					if (selected == null || avg < bestAvg) {
						selected = server;
						bestAvg = avg;
					}
				} catch (UnknownHostException e) {
					// continue with other servers
				}
			}
			// Falls back to the first server when no host could be resolved, so null means the
			// list was empty.
			if (selected == null && servers.length > 0)
				selected = servers[0];
			return selected;
		}

		protected void onServerChosen(Server result) {
			super.onPostExecute(result);
			// Null reaches here only for an empty server list; the service then stops without
			// selecting or broadcasting.
			if (result == null) {
				stopSelf();
				return;
			}
			DbQueries.selectServer(result.getRemoteId());
			serverManager.setSelectedServer(result.getIp());
			Intent intent = new Intent("net.dradelio.android.action.SERVER_SELECTED");
			sendBroadcast(intent);
			stopSelf();
		}

		@Override
		protected Server doInBackground(Server... servers) {
			// Runs on AsyncTask's background thread; the ping loop blocks for up to three timeouts
			// per server.
			return pickFastest(servers);
		}

		@Override
		protected void onPostExecute(Server result) {
			// AsyncTask calls this on the main thread once doInBackground returns.
			onServerChosen(result);
		}
	}
}
