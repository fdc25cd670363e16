package com.daldatro.android.api.callbacks;

/**
 * Receives a failure only as a plain message string.
 */
public interface ErrorCallback {
    void onError(String message);
}
