/*
 * Notifies an implementer that a channel has been selected.
 */
package net.dradelio.android.listeners;

import com.daldatro.android.models.Channel;

public interface ChannelSelectListener {
	void onChannelSelected(Channel channel);
}
