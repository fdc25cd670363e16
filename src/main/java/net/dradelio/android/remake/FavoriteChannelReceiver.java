/*
 * Broadcasts and receives a channel's favorite state. createFavoriteIntent packs the channel's
 * remote id and flag into a FAVORITE intent, and onReceive unpacks them into onFavoriteChanged for
 * subclasses.
 */
package net.dradelio.android.remake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daldatro.android.models.Channel;

public abstract class FavoriteChannelReceiver extends BroadcastReceiver {

	public static Intent createFavoriteIntent(Channel channel) {
		return new Intent("com.daldatro.player.broadcast.FAVORITE")
				.putExtra("channel", channel.getRemoteId())
				.putExtra("favorite", channel.isFavorite());
	}

	public abstract void onFavoriteChanged(int channelId, boolean isFavorite);

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras are ignored; missing keys in a present bundle fall back to Bundle
		// defaults 0 and false.
		if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			onFavoriteChanged(extras.getInt("channel"), extras.getBoolean("favorite"));
		}
	}
}
