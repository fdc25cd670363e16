/*
 * Channel list fragment whose category is built from a search query. newSearchInstance stores the
 * query in the arguments, and categoryFromArgs runs the database search when the base class asks
 * for the category.
 */
package net.dradelio.android.remake;

import android.os.Bundle;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

public class SearchResultsFragment extends RemakeChannelsFragment {

	public SearchResultsFragment() {
		// Required empty public constructor
	}

	public static SearchResultsFragment newSearchInstance(String searchQuery) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle args = new Bundle();
		args.putString("searchQuery", searchQuery);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected Channel currentChannel() {
		// No channel is marked as current in search results.
		return null;
	}

	@Override
	protected Category categoryFromArgs(Bundle args) {
		// A missing query becomes the empty string; the lower-cased query is used both as the
		// category name and as the search text.
		String searchQuery = args.getString("searchQuery", "").toLowerCase();
		Category c = new Category();
		c.setName(searchQuery);
		c.setChannels(DbQueries.searchChannels(searchQuery));
		return c;
	}
}
