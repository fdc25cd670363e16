/*
 * Shows the categories loaded from the database on a cyclic wheel and opens the chosen one through
 * the host contract. onCreate loads the category list and the stored last-category index.
 * onCreateView builds the wheel, its adapter and its key, click and change listeners, then centers
 * on the current channel's category. onResume then moves to the remembered position, which onPause
 * updates. Each key event, click or wheel change is reported to the host as user activity before
 * it is handled.
 */
package net.dradelio.android.remake;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;

import java.util.List;

import kankan.wheel.widget.WheelView;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.activities.SettingsActivity;
import net.dradelio.android.views.WheelRefreshListener;

public class RemakeCategoriesFragment extends BaseFragment {
    @BindView(R.id.fk)
    TextView message;
    @BindView(R.id.kr)
    WheelView wheel;

    /**
     * Rounded corners with radius 10, memory and disk caching, and the image view reset before
     * each load; the adapter clones these per item to add a load delay.
     */
    public static final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();
    /**
     * Loaded once in onCreate and never reloaded here; the adapter, the click wrap and
     * selectCategory all read this same list.
     */
    private List<Category> categories;
    /**
     * The hosting activity's settings object, which must be a BaseActivity; it is read only in
     * onCreate.
     */
    private Preferences positionStore;
    /**
     * -1 means nothing was remembered, so onResume() leaves the wheel where view creation put it.
     */
    private int savedPosition = -1;

    /**
     * An empty list sends the user to the settings screen whatever the index is; otherwise an
     * out-of-range index is ignored. A valid index is stored as the last category before the host
     * shows it, so the next onCreate restores it.
     */
    private void selectCategory(int index) {
        if (categories.size() == 0) {
            getActivity().startActivity(SettingsActivity.createIntent(getContext(), 5));
        } else if (index >= 0 && index < categories.size()) {
            ((BaseActivity) getActivity()).getSettings().setLastCategory(index);
            getHostContract().showCategory(categories.get(index));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This reads categories, so onCreate must have loaded them first.
        View view = inflater.inflate(R.layout.ax, container, false);
        ButterKnife.bind(this, view);

        // The message is only ever made visible here; the wheel still gets an adapter, which
        // reports zero items.
        if (categories.size() == 0) {
            message.setVisibility(View.VISIBLE);
        }
        wheel.setCyclic(true);
        // 96 dp converted to pixels for this screen, then truncated; for example, at density 2.0
        // it gives 192.
        float itemOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        wheel.setItemOffset((int) itemOffset);
        wheel.setDrawShadows(0);
        wheel.setViewAdapter(new kankan.wheel.widget.adapters.AbstractWheelAdapter() {
            @Override
            public View getItem(int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A recycled view is reused as is, and its name and logo are overwritten
                    // below.
                    convertView = getLayoutInflater(null).inflate(R.layout.by, parent, false);
                }

                TextView name = (TextView) convertView.findViewById(R.id.el);
                ImageView logo = (ImageView) convertView.findViewById(R.id.ej);
                // Each item's image load is delayed by 50 ms per index, so item 4 waits 200 ms.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                        categories.get(index).getImageUrl(),
                        logo,
                        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(displayOptions).delayBeforeLoading(index * 50).build(),
                        new WheelRefreshListener(wheel));
                name.setText(categories.get(index).getName());
                return convertView;
            }

            @Override
            public int getItemsCount() {
                return categories.size();
            }
        });

        wheel.setFocusable(true);
        wheel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                getHostContract().onUserActivity();
                // The index is read before the switch, so up and down move one item from the
                // current position, with animation.
                int index = wheel.getCurrentItem();
                // Only ACTION_DOWN is acted on; key-up events fall through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            selectCategory(wheel.getCurrentItem());
                            return true;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            getFragmentManager().popBackStack();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_UP:
                            wheel.setCurrentItem(index - 1, true);
                            return true;

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            wheel.setCurrentItem(index + 1, true);
                            return true;

                        case KeyEvent.KEYCODE_ENTER:
                            selectCategory(wheel.getCurrentItem());
                            return true;
                    }
                }
                // Unhandled keys, and every key-up, return false so default key handling still
                // runs.
                return false;
            }
        });

        wheel.addClickingListener(new kankan.wheel.widget.OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView view, int index) {
                getHostContract().onUserActivity();
                // wrap negative indices of the cyclic wheel into range
                while (index < 0 && !categories.isEmpty())
                    index += categories.size();
                // With 3 categories, a click at index -4 becomes -1 and then 2, and index 5
                // becomes 5 % 3 = 2. With no categories the index passes unchanged, and
                // selectCategory opens settings.
                selectCategory(categories.isEmpty() ? index : index % categories.size());
            }
        });

        wheel.addChangingListener(new kankan.wheel.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                getHostContract().onUserActivity();
            }
        });

        // indexOf relies on Category.equals; if the category is not found, the wheel stays on its
        // initial item.
        Channel channel = getHostContract().getCurrentChannel();
        if (channel != null) {
            Category cat = channel.getCategory();
            int position = categories.indexOf(cat);
            if (position > -1) {
                wheel.setCurrentItem(position);
            }
        }
        // Focus goes to the wheel so D-pad keys reach its key listener.
        wheel.requestFocus();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = DbQueries.getCategories(false);
        positionStore = ((BaseActivity) getActivity()).getSettings();
        // This value is applied in onResume, which runs after onCreateView and so overrides the
        // position chosen from the current channel.
        savedPosition = positionStore.getLastCategory();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedPosition != -1) {
            wheel.setCurrentItem(savedPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember where the wheel was so onResume() can restore it.
        savedPosition = wheel.getCurrentItem();
    }
}
