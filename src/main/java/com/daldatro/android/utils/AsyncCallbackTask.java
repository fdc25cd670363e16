package com.daldatro.android.utils;

import android.os.AsyncTask;

import com.daldatro.android.callback.Callback;

/**
 * An asynchronous task wrapper, encapsulating its events to an callback
 *
 * @param <T> Parameter to pass to the worker thread
 */
public class AsyncCallbackTask<T> extends AsyncTask<T, Void, Void> {
    /**
     * May be null; the task then runs and finishes without calling anything.
     */
    private final TaskCallback<T> callback;

    public AsyncCallbackTask(TaskCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Runs a given callback. Useful when no result from UI is needed
     *
     * @param parameters Parameters to pass to processing thread
     */
    protected Void runInBackground(T... parameters) {
        if (callback != null) {
            callback.onBackground(parameters);
        }
        return null;
    }

    protected void deliverResult(Void aVoid) {
        // onPostExecute runs on the UI thread, so onEvent is called there after onBackground has
        // returned.
        super.onPostExecute(aVoid);
        if (callback != null) {
            callback.onEvent();
        }
    }

    @Override
    protected Void doInBackground(T... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void events) {
        deliverResult(events);
    }

    public interface TaskCallback<T> extends Callback {
        /**
         * Runs on the worker thread, so it must not touch views.
         */
        void onBackground(T... parameters);
    }
}
