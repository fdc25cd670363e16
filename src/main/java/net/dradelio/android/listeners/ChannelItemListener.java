/*
 * Receives a clicked channel along with its view and position.
 */
package net.dradelio.android.listeners;

import android.view.View;

import com.daldatro.android.models.Channel;

public interface ChannelItemListener {
	void onItemClick(Channel item, View v, int pos);
}
