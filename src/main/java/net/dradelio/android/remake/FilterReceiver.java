/*
 * Builds the FILTER broadcast intent, which carries no extras; subclasses supply onReceive.
 */
package net.dradelio.android.remake;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class FilterReceiver extends BroadcastReceiver {
	public static Intent createFilterIntent() {
		return new Intent("com.daldatro.player.broadcast.FILTER");
	}
}
