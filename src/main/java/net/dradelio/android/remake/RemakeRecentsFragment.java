/*
 * Supplies RemakeChannelsFragment with a category built from the watch history in the database,
 * and reports no current channel by returning null.
 */
package net.dradelio.android.remake;

import android.os.Bundle;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import net.dradelio.android.R;

public class RemakeRecentsFragment extends RemakeChannelsFragment {

	@Override
	protected Channel currentChannel() {
		return null;
	}

	@Override
	protected Category categoryFromArgs(Bundle args) {
		// Rebuilt from the database on each call; args are ignored. The name uses the same string
		// as menu entry 7.
		Category c = new Category();
		c.setName(getString(R.string.fa));
		// 30 is the most channels the list holds; DbQueriesTest shows this query puts the channel
		// watched last first.
		c.setChannels(DbQueries.getRecentlyWatchedChannels(30));
		return c;
	}
}
