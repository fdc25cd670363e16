/*
 * Single-method callback that gets the token string as its only argument.
 */
package com.daldatro.android.api.callbacks;

/**
 * Receives the new session token each time the login sets a different one.
 */
public interface TokenListener {
    void onTokenChanged(String token);
}
