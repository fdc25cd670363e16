/*
 * Retrofit callback base that only logs failures, leaving onResponse to subclasses.
 */
package com.daldatro.android.utils;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class RetrofitErrorHandler<T> implements Callback<T> {
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("Retrofit", "onFailure: ", t);
    }
}
