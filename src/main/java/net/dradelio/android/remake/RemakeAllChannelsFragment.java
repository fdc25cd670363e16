/*
 * Supplies RemakeChannelsFragment with the category from CategoryFactory.createAllCategory,
 * ignores the arguments, and reports no current channel by returning null.
 */
package net.dradelio.android.remake;

import android.os.Bundle;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;

import net.dradelio.android.util.CategoryFactory;

public class RemakeAllChannelsFragment extends RemakeChannelsFragment {

	@Override
	protected Channel currentChannel() {
		return null;
	}

	@Override
	protected Category categoryFromArgs(Bundle args) {
		return CategoryFactory.createAllCategory(getContext());
	}
}
