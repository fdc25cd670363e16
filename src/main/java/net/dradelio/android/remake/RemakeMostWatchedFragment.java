/*
 * Supplies RemakeChannelsFragment with a category built from watch statistics in the database, and
 * reports no current channel by returning null.
 */
package net.dradelio.android.remake;

import android.os.Bundle;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import net.dradelio.android.R;

public class RemakeMostWatchedFragment extends RemakeChannelsFragment {

	@Override
	protected Channel currentChannel() {
		return null;
	}

	@Override
	protected Category categoryFromArgs(Bundle args) {
		// Rebuilt from the database on each call; args are ignored. The name uses the same string
		// as menu entry 6.
		Category c = new Category();
		c.setName(getString(R.string.e1));
		// 30 is the most channels the list holds; DbQueriesTest shows this query puts the
		// longest-watched channel first.
		c.setChannels(DbQueries.getMostWatchedChannels(30));
		return c;
	}
}
