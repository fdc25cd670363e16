package net.dradelio.android.listeners;

import com.daldatro.android.models.Channel;

import net.dradelio.android.activities.TubiControllerActivity;

/**
 * Player operations exposed to other components. requestDuration and requestPosition hand the
 * value in milliseconds to the callback once it is read from the device.
 */
public interface PlayerControls {
	void pause();
	void stop();
	void playChannel(Channel c);
	void resume();
	void requestDuration(TubiControllerActivity.Callback<Long> callback);
	void requestPosition(TubiControllerActivity.Callback<Long> callback);
	void seekTo(long seekPosition);
	boolean isPlaying();
	void playStream(String url, String name);
}
