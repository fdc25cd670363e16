package net.dradelio.android.listeners;

import com.daldatro.android.models.Channel;

import net.dradelio.android.activities.TubiControllerActivity;

/**
 * Player operations exposed to other components; callbacks added here should be removed with
 * removeCallback.
 */
public interface PlayerControls {
	void showControls();
	void hideControls();
	void playChannel(Channel c);
	void stop();
	void addCallback(TubiControllerActivity.Callback<Long> callback);
	void removeCallback(TubiControllerActivity.Callback<Long> callback);
	void seekTo(long seekPosition);
	boolean isPlaying();
	void showError(String message, String title);
}
