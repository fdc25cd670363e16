package net.dradelio.android.remake;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;

import net.dradelio.android.channels.ChannelComparator;
import net.dradelio.android.channels.ChannelPredicate;

/**
 * Implemented by the activity hosting every BaseFragment, since onAttach rejects any other
 * context. The show* methods are the menu wheel's targets.
 */
interface RemakeHostContract extends RemakeEPGFragment.ChannelButtonPressed {
	void showChannels();
	void showGuide();
	void showRecent();
	void showSearch();
	void showFavorites();
	void showSports();
	void showNews();
	void showSettings();
	void showKids();
	void showInfo();

	void onUserActivity();

	void onChannelSelected(Channel channel, Category category);
	void showChannelOptions(Channel channel);

	ChannelPredicate getChannelPredicate();
	ChannelComparator getChannelComparator();

	Channel getCurrentChannel();

	void showCategory(Category category);
	void applyFilter(int type, String filter, int position);
}
