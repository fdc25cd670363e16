/*
 * Reacts to a Firebase token refresh by reading the new instance token, logging it and registering
 * it with the backend through the application's API object; the response and any failure are both
 * ignored.
 */
package net.dradelio.android.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.dradelio.android.QHDApplication;

public class QHDFirebaseIDService extends FirebaseInstanceIdService {
	public static final String TAG = QHDFirebaseIDService.class.getSimpleName();

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "onTokenRefresh: " + refreshedToken);

		((QHDApplication)getApplication()).getApi().registerFirebaseToken(refreshedToken, new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});
	}
}
