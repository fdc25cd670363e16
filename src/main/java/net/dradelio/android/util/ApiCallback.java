package net.dradelio.android.util;

import d.l;

/**
 * Implement a base class that performs common logic of RESTful requests.
 *
 * @param <T> class which holds result of the API method
 */
public abstract class ApiCallback<T> implements d.d_2<T> {
    public abstract void onSuccess(T body);
    public abstract void onUnsuccessful(T body, int errorCode);

    @Override
    public void a(d.b_2<T> call, l<T> response) {
        // onSuccess never gets a null body; every other case, including a null body, goes to
        // onUnsuccessful, so its body may be null.
        if (response.b() && response.c() != null) {
            onSuccess(response.c());
        } else {
            onUnsuccessful(response.c(), response.a());
        }
    }
}
