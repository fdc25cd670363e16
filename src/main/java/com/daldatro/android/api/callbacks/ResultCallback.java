/*
 * Callback pair: onResult delivers a code and a message, and onComplete signals completion.
 */
package com.daldatro.android.api.callbacks;

public interface ResultCallback {
    void onResult(int resultCode, String message);
    void onComplete();
}
