// Stand-in for Google Play services Tasks' Task. The stand-ins that return one know the outcome
// when they return, so a task is made complete (Tasks.forResult / Tasks.forException); listeners
// are still called on the main thread, after the caller's current message, as the real one does.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    @SuppressWarnings("unchecked")
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((OnCompleteListener<TResult>) listener).onComplete(Task.this);
            }
        });
        return this;
    }
}
