/*
 * Timer task that calls the presenter's login() on each scheduled run to refresh the backend
 * session.
 */
package com.daldatro.android.api;

import java.util.TimerTask;

/**
 * Timer for maintaining good user presence on the backend
 *
 */
class PresenceTask extends TimerTask {
    private final ApiPresenter presenter;

    PresenceTask(ApiPresenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.login();
    }
}
