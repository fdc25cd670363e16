/*
 * Shows one category's channels on a wheel, after the host's filter and sort are applied, and
 * plays the channel the user picks. onCreate resolves the category from its "categoryId" argument.
 * onCreateView builds ChannelAdapter, the number input, and the touch, key, click and change
 * listeners, applies the filter and sort, and then centers on the current channel. The adapter
 * keeps the category's full list and a filtered, sorted copy that refresh() rebuilds, and every
 * index used for playing refers to that copy. Broadcast receivers registered in onResume reload
 * the channels, redraw on favorite changes, and reapply the filter and sort.
 */
package net.dradelio.android.remake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.channels.ChannelComparator;
import net.dradelio.android.channels.ChannelFilters;
import net.dradelio.android.channels.ChannelPredicate;
import net.dradelio.android.util.ChannelNumberInput;
import net.dradelio.android.views.WheelRefreshListener;

public class RemakeChannelsFragment extends BaseFragment {
    private Category category;
    @BindView(R.id.fk)
    TextView message;
    @BindView(R.id.kr)
    WheelView wheel;
    /**
     * Created in onCreateView; setFilter, setSort and the receivers use it, so they need the view
     * to exist first.
     */
    private ChannelAdapter adapter;
    @BindView(R.id.e8)
    View iconFilter;
    @BindView(R.id.ec)
    View iconSort;
    /**
     * Built with the unfiltered channel count; setFilter lowers the maximum to the filtered count.
     */
    private ChannelNumberInput numberInput;

    /**
     * The same options as the category wheel, except that images are not cached on disk.
     */
    public static final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    /**
     * Re-reads the category from the arguments and swaps the adapter's full list; refresh()
     * reapplies the current filter and sort to the new channels.
     */
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle args = getArguments();
            if (args == null) {
                // A missing bundle makes categoryFromArgs look up id -1.
                args = new Bundle();
            }
            category = categoryFromArgs(args);
            adapter.allChannels = category.getChannels();
            adapter.refresh();
            wheel.invalidateWheel(true);
        }
    };

    /**
     * Only redraws the wheel, so getItem re-reads each channel's favorite flag.
     */
    private FavoriteChannelReceiver favoriteReceiver = new FavoriteChannelReceiver() {
        @Override
        public void onFavoriteChanged(int channelId, boolean isFavorite) {
            wheel.invalidateWheel(true);
        }
    };

    private BroadcastReceiver filterReceiver = new FilterReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter goes first because setFilter also resets the number input's maximum and
            // the wheel's cyclic mode.
            setFilter(getHostContract().getCategoryFilter());
            setSort(getHostContract().getSortOrder());
        }
    };

    /**
     * The three receivers are registered in onResume() and unregistered in onPause(). Keep each
     * register paired with its unregister.
     */
    private void registerChannelUpdate(BroadcastReceiver receiver) {
        IntentFilter iF = new IntentFilter("net.dradelio.android.actions.ACTION_CHANNEL_UPDATE");
        getActivity().registerReceiver(receiver, iF);
    }

    private void registerFilter(BroadcastReceiver receiver) {
        IntentFilter iF = new IntentFilter("com.daldatro.player.broadcast.FILTER");
        getActivity().registerReceiver(receiver, iF);
    }

    private void registerFavorite(BroadcastReceiver receiver) {
        IntentFilter iF = new IntentFilter("com.daldatro.player.broadcast.FAVORITE");
        getActivity().registerReceiver(receiver, iF);
    }

    /**
     * The id goes under "categoryId", the key categoryFromArgs reads, and it is looked up as a
     * remote id.
     */
    public static RemakeChannelsFragment newInstance(int categoryId) {
        RemakeChannelsFragment fragment = new RemakeChannelsFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The index is a position in the filtered, sorted list, not in the category's full list. It is
     * stored as the last channel and shown to the user one-based, so index 0 appears as 1.
     */
    private void playChannel(int index) {
        if (category == null) {
            return;
        }
        // getCount() is used instead of getItemsCount(), so the placeholder item of an empty list
        // never plays.
        if (index >= 0 && index < adapter.getCount()) {
            Channel channel = adapter.getChannels().get(index);
            BaseActivity activity = (BaseActivity) getActivity();
            activity.getSettings().setLastChannel(index);
            getHostContract().playChannel(channel);
            getHostContract().showSelectedChannel(index + 1, channel.getName(), -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.be, container, false);
        ButterKnife.bind(this, view);

        // onCreate throws when the category is missing, so it is non-null here. The empty check
        // counts channels before filtering.
        if (category.getChannels().size() == 0) {
            message.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.bb)).setText(category.getName());
        numberInput = new ChannelNumberInput(category.getChannels().size()).setListener(new ChannelNumberInput.Listener() {
            @Override
            public void onCommit(int number) {
                // Input callbacks do nothing while getHostContract() returns null.
                if (getHostContract() != null) {
                    wheel.setCurrentItem(number);
                    playChannel(number);
                }
            }

            @Override
            public void onChange(int number) {
                if (getHostContract() != null) {
                    // Zero shows the wheel's current channel; any other number n names the channel
                    // at index n - 1, so typing 3 shows the third channel of the filtered list.
                    if (number == 0) {
                        getHostContract().showSelectedChannel(wheel.getCurrentItem() + 1, adapter.getChannels().get(wheel.getCurrentItem()).getName(), -1);
                    } else {
                        getHostContract().showSelectedChannel(number, adapter.getChannels().get(number - 1).getName(), -256);
                    }
                }
            }
        });
        wheel.setDrawShadows(0);
        float itemOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
        wheel.setItemOffset((int) itemOffset);

        // Built from the unfiltered list; the host's filter and sort are applied near the end of
        // this method.
        adapter = new ChannelAdapter(category.getChannels());
        wheel.setViewAdapter(adapter);
        wheel.setFocusable(true);
        wheel.setOnTouchListener(new View.OnTouchListener() {
            // A long press acts on the wheel's current item, not on the touched item, and gives
            // haptic feedback even when no channel is found.
            android.support.v4.view.GestureDetectorCompat gestureDetector = new android.support.v4.view.GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    Channel channel = null;
                    int index = wheel.getCurrentItem();
                    // The bounds check uses the real count, so an empty list leaves channel null
                    // and no options are shown.
                    if (index >= 0 && index < adapter.getCount()) {
                        channel = adapter.getChannels().get(index);
                    }
                    if (channel != null) {
                        getHostContract().showChannelOptions(channel, category);
                    }
                    wheel.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        wheel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                getHostContract().onUserActivity();
                // Keys that the number input consumes skip all wheel handling.
                if (numberInput.onKeyEvent(event)) {
                    handled = true;
                } else {
                    int index = wheel.getCurrentItem();
                    // A long press of center or enter opens the options; channel is still passed
                    // when it is null, for example on the placeholder item.
                    if (event.isLongPress()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Channel channel = null;
                            if (index >= 0 && index < adapter.getCount()) {
                                channel = adapter.getChannels().get(index);
                            }
                            handled = true;
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_CENTER:
                                    getHostContract().showChannelOptions(channel, category);
                                    break;
                                case KeyEvent.KEYCODE_ENTER:
                                    getHostContract().showChannelOptions(channel, category);
                                    break;
                                default:
                                    handled = false;
                                    break;
                            }
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        handled = true;
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                playChannel(index);
                                break;

                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                getFragmentManager().popBackStack();
                                break;

                            case KeyEvent.KEYCODE_DPAD_UP:
                                wheel.setCurrentItem(index - 1, true);
                                break;

                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                wheel.setCurrentItem(index + 1, true);
                                break;

                            case KeyEvent.KEYCODE_ENTER:
                                playChannel(index);
                                break;
                            default:
                                handled = false;
                                break;
                        }
                    }
                }
                return handled;
            }
        });

        // The first click on another item scrolls to it, and a click on the current item plays it.
        // adapter.getItemsCount() is at least 1, so the loop ends.
        wheel.addClickingListener(new kankan.wheel.widget.OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView view, int index) {
                getHostContract().onUserActivity();
                // wrap negative indices of the cyclic wheel into range
                while (index < 0)
                    index += adapter.getItemsCount();
                // When the index is already current, the click plays the channel; otherwise the
                // wheel animates to it. For example, with 5 items, index -2 wraps to 3 first.
                if (view.getCurrentItem() == index) {
                    playChannel(index);
                }
                else {
                    view.setCurrentItem(index, true);
                }
            }
        });

        wheel.addChangingListener(new kankan.wheel.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView view, int oldValue, int newValue) {
                getHostContract().onUserActivity();
                // Every new current item the wheel reports is played at once, including moves made
                // by keys, clicks and scrolling.
                playChannel(newValue);
            }
        });

        // Applied after the adapter, the number input and the icon views all exist, because
        // setFilter and setSort use them.
        setFilter(getHostContract().getCategoryFilter());
        setSort(getHostContract().getSortOrder());

        if (getHostContract().getCurrentChannel() != null) {
            Channel channel = currentChannel();
            if (channel != null) {
                // The position is looked up in the filtered, sorted list, so a current channel
                // that is filtered out leaves the wheel where it is.
                int position = adapter.getChannels().indexOf(channel);
                if (position > -1) {
                    wheel.setCurrentItem(position);
                }
            }
        }
        wheel.requestFocus();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        category = categoryFromArgs(bundle);
        if (category == null) {
            // Throwing here keeps category non-null for the rest of the fragment's life.
            throw new RuntimeException("Category not found");
        }
    }

    /**
     * The predicate is applied only to the category whose remote id is -2. Other categories keep
     * their channels unfiltered and leave the icon alone. Cyclic mode is set for every category,
     * and it is on only with two or more real channels.
     */
    public void setFilter(ChannelPredicate predicate) {
        if (category.getRemoteId() == -2) {
            adapter.setFilter(predicate);
            adapter.refresh();
            numberInput.setMaxNumber(adapter.getCount());
            iconFilter.setVisibility(predicate == null ? View.GONE : View.VISIBLE);
        }
        wheel.setCyclic(adapter.getCount() > 1);
    }

    /**
     * Sorting applies to any category; a null comparator keeps the filter's order and hides the
     * icon.
     */
    public void setSort(ChannelComparator sort) {
        adapter.setSort(sort);
        adapter.refresh();
        iconSort.setVisibility(sort == null ? View.GONE : View.VISIBLE);
    }

    protected Channel currentChannel() {
        return getHostContract().getCurrentChannel();
    }

    protected Category categoryFromArgs(Bundle args) {
        // A missing argument gives -1, which is then passed to the lookup.
        int categoryId = args.getInt("categoryId", -1);
        return DbQueries.findCategoryByRemoteId(categoryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerChannelUpdate(categoryReceiver);
        registerFavorite(favoriteReceiver);
        registerFilter(filterReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(categoryReceiver);
        getActivity().unregisterReceiver(favoriteReceiver);
        getActivity().unregisterReceiver(filterReceiver);
    }

    /**
     * Derives the displayed list from allChannels with the current filter and sorter. Setters only
     * store values, and a change shows up only after refresh().
     */
    private class ChannelAdapter extends kankan.wheel.widget.adapters.AbstractWheelAdapter {

        private List<Channel> channels;
        private List<Channel> allChannels;
        private ChannelPredicate filter;
        private ChannelComparator sorter;

        /**
         * Filter and sorter are still null here, so the sort step is skipped and channels holds
         * whatever filterChannels returns for no filter.
         */
        ChannelAdapter(List<Channel> allChannels) {
            this.allChannels = allChannels;
            this.channels = ChannelFilters.filterChannels(allChannels, filter);
            if (sorter != null) {
                Collections.sort(this.channels, sorter);
            }
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.bs, parent, false);
            }

            TextView name = (TextView) convertView.findViewById(R.id.el);
            TextView number = (TextView) convertView.findViewById(R.id.ek);
            ImageView logo = (ImageView) convertView.findViewById(R.id.ej);
            View isFavorite = convertView.findViewById(R.id.eh);

            // An empty list renders one placeholder item at index 0, with no number and no
            // favorite mark.
            if (channels.size() == 0) {
                name.setText(R.string.by);
                number.setText("");
                isFavorite.setVisibility(View.INVISIBLE);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                        "",
                        logo,
                        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(displayOptions).delayBeforeLoading(index * 50).build(),
                        new WheelRefreshListener(wheel));
            } else {
                Channel channel = channels.get(index);
                isFavorite.setVisibility(channel.isFavorite() ? View.VISIBLE : View.INVISIBLE);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                        channel.getImageUrl(),
                        logo,
                        new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(displayOptions).delayBeforeLoading(index * 50).build(),
                        new WheelRefreshListener(wheel));
                // The number is the position in the filtered, sorted list plus one, which matches
                // the number playChannel shows.
                number.setText(String.valueOf(index + 1));
                name.setText(channel.getName());
            }
            return convertView;
        }

        public void setFilter(ChannelPredicate filter) {
            this.filter = filter;
        }

        public void setSort(ChannelComparator sort) {
            this.sorter = sort;
        }

        // one placeholder item is shown when the list is empty
        @Override
        public int getItemsCount() {
            return channels.size() == 0 ? 1 : channels.size();
        }

        /**
         * Real list size. getItemsCount() never goes below 1 for the wheel, so index checks use this instead.
         */
        public int getCount() {
            return channels.size();
        }

        /**
         * Returns the current list object; refresh() replaces it, so a caller holding an older
         * reference does not see later changes.
         */
        public List<Channel> getChannels() {
            return channels;
        }

        /**
         * Rebuilds from the full list each time, so filters never stack. It sorts the new list in
         * place and then tells the wheel its data changed.
         */
        public void refresh() {
            channels = ChannelFilters.filterChannels(allChannels, filter);
            if (sorter != null) {
                Collections.sort(channels, sorter);
            }
            notifyDataChangedEvent();
        }
    }
}
