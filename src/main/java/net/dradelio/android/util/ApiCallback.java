package net.dradelio.android.util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implement a base class that performs common logic of RESTful requests.
 *
 * @param <T> class which holds result of the API method
 */
public abstract class ApiCallback<T> implements Callback<T> {
    public abstract void onSuccess(T body);
    public abstract void onUnsuccessful(T body, int errorCode);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // onSuccess never gets a null body; every other case, including a null body, goes to
        // onUnsuccessful, so its body may be null.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onUnsuccessful(response.body(), response.code());
        }
    }
}
