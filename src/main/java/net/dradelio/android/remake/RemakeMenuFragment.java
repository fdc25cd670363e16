/*
 * Main menu shown as a cyclic wheel of ten entries, each an icon and a title. The adapter draws
 * entries from the two parallel arrays, and openItem maps the chosen position to a host navigation
 * call. Selection comes from an enter or center key or from a click. Key presses, clicks and wheel
 * changes each report user activity to the host. The wheel position is saved in onPause and
 * restored in onResume.
 */
package net.dradelio.android.remake;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import net.dradelio.android.R;

public class RemakeMenuFragment extends BaseFragment {
	/**
	 * Index order must match the cases in openItem and the entries of iconIds; the adapter takes
	 * its item count from this array alone, so iconIds needs at least as many entries.
	 */
	public static final int[] titleIds = new int[]{
			R.string.di,
			R.string.h5,
			R.string.a9,
			R.string.b7,
			R.string.fn,
			R.string.fe,
			R.string.e1,
			R.string.fa,
			R.string.gc,
			R.string.aj
	};

	public static final int[] iconIds = new int[] {
			R.drawable.a5,
			R.drawable.a8,
			R.drawable.q,
			R.drawable.aj,
			R.drawable.ak,
			R.drawable.ag,
			R.drawable.a7,
			R.drawable.ad,
			R.drawable.y,
			R.drawable.a5
	};

	@BindView(R.id.kr)
	WheelView wheel;
	@BindView(R.id.jv)
	TextView title;

	/**
	 * -1 means nothing has been saved yet, so the first onResume leaves the wheel at its default
	 * item.
	 */
	private int savedPosition = -1;

	public RemakeMenuFragment() {
		// Required empty public constructor
	}

	/**
	 * Positions outside 0 to 9 match no case and do nothing.
	 */
	private void openItem(int position) {
		RemakeHostContract host = getHostContract();
		switch (position) {
			case 0:
				host.showLiveTv();
				break;
			case 1:
				host.showMovies();
				break;
			case 2:
				host.showApps();
				break;
			case 3:
				host.showAppSettings();
				break;
			case 4:
				host.showAndroidSettings();
				break;
			case 5:
				host.showSearchDialog();
				break;
			case 6:
				host.showMostWatched();
				break;
			case 7:
				host.showRecents();
				break;
			case 8:
				host.showAllChannels();
				break;
			case 9:
				host.showFavorites();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bj, container, false);
		ButterKnife.bind(this, view);

		wheel.setDrawShadows(0);
		wheel.setCyclic(true);

		// 96 dp converted to pixels for this screen, e.g. 192 px at a density of 2.0.
		float itemOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
		wheel.setItemOffset((int)itemOffset);

		wheel.setViewAdapter(new AbstractWheelAdapter() {
			@Override
			public View getItem(int index, View convertView, final ViewGroup parent) {
				// A recycled row is reused and only refilled; a new row is inflated only when none
				// is supplied.
				if (convertView == null) {
					LayoutInflater inflater = RemakeMenuFragment.this.getLayoutInflater(null);
					convertView = inflater.inflate(R.layout.by, parent, false);
				}
				TextView titleTv = (TextView)convertView.findViewById(R.id.el);
				ImageView icon = (ImageView)convertView.findViewById(R.id.ej);
				icon.setImageResource(iconIds[index]);
				titleTv.setText(getString(titleIds[index]));

				return convertView;
			}

			@Override
			public int getItemsCount() {
				return titleIds.length;
			}
		});

		wheel.setFocusable(true);
		wheel.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every key event counts as activity, including key-ups and keys that are not
				// handled.
				getHostContract().onUserActivity();
				int current = wheel.getCurrentItem();
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					// Only the ACTION_DOWN of these four keys is consumed; any other key returns
					// false so default handling still runs.
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
							openItem(wheel.getCurrentItem());
							return true;
						case KeyEvent.KEYCODE_DPAD_UP:
							wheel.setCurrentItem(current - 1, true);
							return true;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							wheel.setCurrentItem(current + 1, true);
							return true;
					}
				}

				return false;
			}
		});

		wheel.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				getHostContract().onUserActivity();
				// A cyclic wheel can report indexes below zero or past the end; adding the length
				// until non-negative and then taking the modulus maps -3 to 7 and 12 to 2.
				while (itemIndex < 0) {
					itemIndex += titleIds.length;
				}
				Log.d("WheelMenu", "onItemClicked: " + getString(titleIds[itemIndex % titleIds.length]));
				openItem(itemIndex % titleIds.length);
			}
		});

		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView view, int oldItem, int newItem) {
				getHostContract().onUserActivity();
			}
		});

		wheel.requestFocus();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the position that onPause recorded.
		if (savedPosition != -1)
			wheel.setCurrentItem(savedPosition);
	}

	@Override
	public void onPause() {
		super.onPause();
		savedPosition = wheel.getCurrentItem();
	}
}
