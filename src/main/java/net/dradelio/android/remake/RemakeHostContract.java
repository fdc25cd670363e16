/*
 * Callbacks an activity must implement to host these fragments: navigation to each screen, a
 * user-activity notification, channel playback and options, and access to the current category
 * filter, sort order and channel. It also inherits the callbacks of
 * RemakeEPGFragment.ChannelButtonListener.
 */
package net.dradelio.android.remake;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;

import net.dradelio.android.channels.ChannelComparator;
import net.dradelio.android.channels.ChannelPredicate;

interface RemakeHostContract extends RemakeEPGFragment.ChannelButtonListener {
	void showLiveTv();
	void showApps();
	void showRecents();
	void showAppSettings();
	void showMovies();
	void showSearchDialog();
	void showMostWatched();
	void showAndroidSettings();
	void showAllChannels();
	void showFavorites();

	void onUserActivity();

	void showChannelOptions(Channel channel, Category category);
	void playChannel(Channel channel);

	ChannelPredicate getCategoryFilter();
	ChannelComparator getSortOrder();

	Channel getCurrentChannel();

	void showCategory(Category category);
	void showSelectedChannel(int filteredPosition, String channelName, int color);
}
