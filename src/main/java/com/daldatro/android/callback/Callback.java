package com.daldatro.android.callback;

/**
 * Implement this interface to be notified when something happens.
 */
public interface Callback
{
    /**
     * Takes no arguments, so the receiver gets no data with the event.
     */
    void onEvent();
}
