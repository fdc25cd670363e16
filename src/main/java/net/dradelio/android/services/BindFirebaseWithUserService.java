/*
 * IntentService that sends the current Firebase instance token to the backend through the
 * application's API object. start queues the BIND_USER action, and onHandleIntent, running on the
 * service's worker thread, acts only on that action and ignores null intents.
 */
package net.dradelio.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.dradelio.android.QHDApplication;

public class BindFirebaseWithUserService extends IntentService {

	public static void start(Context context) {
		Intent intent = new Intent(context, BindFirebaseWithUserService.class);
		intent.setAction("net.dradelio.android.services.action.BIND_USER");
		context.startService(intent);
	}

	public BindFirebaseWithUserService() {
		super("BindFirebaseWithUserService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && "net.dradelio.android.services.action.BIND_USER".equals(intent.getAction())) {
			bindUser();
		}
	}

	private void bindUser() {
		// getToken may return null if no token has been generated yet; the value is logged and
		// sent unchanged.
		String token = FirebaseInstanceId.getInstance().getToken();

		Log.d("FirebaseBind", "Firebase token: " + token);
		((QHDApplication)getApplication()).getApi().sendFirebaseToken(token, new Callback<String>() {
			// Both outcomes are ignored, so a failed send is neither reported nor retried here.
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});
	}
}
