/*
 * Builds a tab strip linked to a pager whose pages an inner PagerAdapter creates on demand from
 * local database queries of up to 30 channels each. A page with channels becomes a grid of channel
 * logos, and a click on a logo goes to the host's ChannelSelectListener. An empty result becomes a
 * centred text view instead. Both host interfaces are taken in onAttach() and dropped in
 * onDetach().
 */
package net.dradelio.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import java.util.Collections;
import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.adapters.ChannelLogoAdapter;
import net.dradelio.android.listeners.ChannelSelectListener;
import net.dradelio.android.remake.RemakeEPGFragment;

/**
 * Two-tab pager of recently watched and most watched channels. The host must implement
 * ChannelSelectListener and RemakeEPGFragment.ChannelButtonListener.
 */
public class ChannelRecentsFragment extends Fragment {
	@BindView(R.id.ja)
	TabLayout tabs;
	@BindView(R.id.gg)
	ViewPager pager;

	/**
	 * Receives the channel picked in either grid.
	 */
	private ChannelSelectListener listener;
	private RemakeEPGFragment.ChannelButtonListener epgListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.b1, container, false);
		ButterKnife.bind(this, view);
		pager.setAdapter(new ChannelPagerAdapter(inflater));
		// Called after setAdapter(), so the tabs take their labels from the adapter's
		// getPageTitle().
		tabs.setupWithViewPager(pager);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only ChannelSelectListener is checked; a host without ChannelButtonListener fails on the
		// cast below with a ClassCastException.
		if (!(context instanceof ChannelSelectListener)) {
			throw new RuntimeException(context.toString() + " must implement ChannelSelectListener");
		} else {
			listener = (ChannelSelectListener) context;
			epgListener = (RemakeEPGFragment.ChannelButtonListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
		epgListener = null;
	}

	// Pages: recently watched and most watched channels
	private class ChannelPagerAdapter extends PagerAdapter {
		private final LayoutInflater inflater;
		/**
		 * Built when the adapter is created inside onCreateView(), where getString() has a
		 * context. Its length sets the page count, which is two.
		 */
		public final String[] titles = new String[]{
				getString(R.string.fa),
				getString(R.string.e1)
		};

		public ChannelPagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		/**
		 * Position 0 and position 1 each run their own query with a limit of 30; any other
		 * position gets an empty list and so the empty-state text.
		 */
		private List<Channel> loadChannels(int position) {
			switch (position) {
				case 0:
					return DbQueries.getRecentlyWatchedChannels(30);
				case 1:
					return DbQueries.getMostWatchedChannels(30);
				default:
					return Collections.emptyList();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The query runs on every instantiation, so a page the pager rebuilds shows current
			// data.
			final List<Channel> channels = loadChannels(position);

			View view;
			if (channels.size() > 0) {
				// Inflated without a parent; it is added to the container below.
				final GridView grid = (GridView) inflater.inflate(R.layout.bp, null);
				view = grid;
				grid.setAdapter(new ChannelLogoAdapter(inflater, channels));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The listener is cleared in onDetach(); any grid click after that is ignored.
						if (listener != null) {
							listener.onChannelSelected((Channel) grid.getItemAtPosition(position));
						}
					}
				});
				// Added at index 0; the view itself is returned as the page key, which
				// isViewFromObject() compares by identity.
				container.addView(view, 0);
			} else {
				// The placeholder takes its context from getActivity() and fills the page.
				final TextView textView = new TextView(getActivity());
				view = textView;
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.setText(R.string.by);
				container.addView(view, 0);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page key is the view, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		pager.requestFocus();
		// Playback is marked inactive in onResume() and active again in onPause(); both calls are skipped once
		// the listener is cleared.
		if (epgListener != null) {
			epgListener.setPlaybackActive(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (epgListener != null) {
			epgListener.setPlaybackActive(true);
		}
	}
}
