/*
 * Shows one category's channels in a horizontal list and keeps the selected channel near the
 * middle. onCreate turns the category id from the arguments into a channel list and a locked flag.
 * onCreateView builds the adapter and either shows the list or, when locked, shows a lock image
 * that asks for a numeric password before the adapter is attached. Tapping a channel opens a menu
 * whose choices go to the host's ChannelListener or toggle the favorite flag, both locally and
 * through the activity's API. While the fragment is resumed, a broadcast receiver reloads the list
 * and recenters it.
 */
package net.dradelio.android.fragments.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;
import com.daldatro.android.utils.Preferences;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.listeners.ChannelItemListener;

import java.util.List;

public class ChannelHorizontalListFragment extends Fragment implements View.OnFocusChangeListener {
    @BindView(R.id.f3)
    RecyclerView recyclerView;

    /**
     * Comes from the "category_id" argument; -1 and -2 select built-in lists and any other value
     * is looked up as a category remote id.
     */
    private int categoryId;

    private ChannelRecyclerViewAdapter adapter;

    private List<Channel> channels;

    private ChannelListener listener;

    private LinearLayoutManager layoutManager;

    /**
     * True only for a stored category whose isAuditing() returns true; it decides whether the list
     * starts hidden and whether the favorite entry is offered in the menu.
     */
    private boolean locked;

    @BindView(R.id.fd)
    ImageView lockImage;

    /**
     * Registered only between onResume and onPause, so the adapter and layoutManager it uses
     * already exist whenever a broadcast arrives.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChannels();
            adapter.setChannels(channels);
            scrollToCenter(adapter.getSelectedPosition());
        }
    };

    // Negative ids select the built-in lists, any other id a stored category.
    private void loadChannels() {
        // Every branch assigns a new list to channels, so the adapter sees the change only once
        // setChannels is called with it, as the receiver does.
        switch (categoryId) {
            case -1:
                channels = DbQueries.getUnauditedChannels();
                locked = false;
                break;
            case -2:
                channels = DbQueries.getFavoriteChannels();
                locked = false;
                break;
            default:
                // Every id other than -1 and -2 ends up here; locked and channels both come from
                // the same category record.
                Category category = DbQueries.findCategoryByRemoteId(categoryId);

                locked = category.isAuditing();
                channels = category.getChannels();
                break;
        }
    }

    /**
     * The host activity must implement this interface, because onAttach throws for any other
     * context.
     */
    public interface ChannelListener {
        void onChannelSelected(Channel channel, int channelIndex);

        void onChannelSearchRequested(Channel channel);

        void onRecentChannelsRequested();
    }

    public static ChannelHorizontalListFragment newInstance(int categoryId) {
        ChannelHorizontalListFragment fragment = new ChannelHorizontalListFragment();
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Places the item's left edge at half the list width minus 90dp. For example, with a width of
     * 1920px and a density of 2, 90dp becomes 180px and the offset is 960 − 180 = 780, which
     * centers an item 180dp wide.
     */
    private void scrollToCenter(int index) {
        float offsetDps = 90;
        float offsetPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDps,
                getResources().getDisplayMetrics());

        layoutManager.scrollToPositionWithOffset(index, recyclerView.getWidth() / 2 - (int) offsetPixel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.az, container, false);

        ButterKnife.bind(this, root);

        // A horizontal, non-reversed layout; the same manager is kept in a field so scrollToCenter
        // can use scrollToPositionWithOffset.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);

        recyclerView.setLayoutManager(layoutManager);

        // listener is already set because onAttach runs before onCreateView. The fragment is
        // passed as the adapter's focus listener, which is how onFocusChange gets called.
        adapter = new ChannelRecyclerViewAdapter(channels, listener, this);

        adapter.setChannelItemListener(new ChannelItemListener() {
            @Override
            public void onItemClick(final Channel channel, View v, final int position) {
                PopupMenu menu = new PopupMenu(getActivity(), v);
                // Item ids 0, 1, 4 and 5 also set the menu order; id 1, the favorite toggle, is
                // added only for unlocked lists, and its label depends on the channel's current
                // favorite state.
                menu.getMenu().add(0, 0, 0, R.string.ae);
                if (!locked) {
                    menu.getMenu().add(0, 1, 1, channel.isFavorite() ? R.string.cs : R.string.cr);
                }
                menu.getMenu().add(0, 4, 4, R.string.fe);
                menu.getMenu().add(0, 5, 5, R.string.fa);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0:
                                // listener is null after onDetach, so each menu choice checks it
                                // before forwarding.
                                if (listener != null) {
                                    listener.onChannelSelected(channel, position);
                                }

                                break;
                            case 1:
                                // The flag is flipped and saved locally before the API call, so
                                // the list redraws from the new value at once; notifyItemChanged
                                // then rebinds only the tapped row.
                                if (channel.isFavorite()) {
                                    channel.setFavorite(false);
                                    channel.save();
                                    ((BaseActivity) getActivity()).getApi()
                                            .removeFavorite(channel.getRemoteId());
                                } else {
                                    channel.setFavorite(true);
                                    channel.save();
                                    ((BaseActivity) getActivity()).getApi()
                                            .addFavorite(channel.getRemoteId());
                                }

                                adapter.notifyItemChanged(position);
                                break;
                            case 4:
                                if (listener != null) {
                                    listener.onChannelSearchRequested(channel);
                                }

                                break;
                            case 5:
                                if (listener != null) {
                                    listener.onRecentChannelsRequested();
                                }
                                break;
                        }

                        // Returning true marks every choice, including an unknown id, as handled.
                        return true;
                    }
                });

                menu.show();
            }
        });

        // A locked list gets no adapter here; onLockImageClick attaches one only after a correct
        // password.
        if (!locked) {
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            lockImage.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChannelListener) {
            listener = (ChannelListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ChannelListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to -1, the unaudited list. With no arguments at all,
            // loadChannels is skipped, so channels stays null and categoryId stays 0.
            categoryId = bundle.getInt("category_id", -1);
            loadChannels();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs for any view the adapter registers this fragment on, and brings the selected
        // position back toward the middle when focus moves.
        scrollToCenter(adapter.getSelectedPosition());
    }

    /**
     * The binding class attaches this handler to the lock image.
     */
    @OnClick
    public void onLockImageClick() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.go);
        builder.setMessage(R.string.ds);

        final EditText passwordField = new EditText(getActivity());
        // Numeric input with password masking, so the keyboard offers digits and the typed code is
        // hidden.
        passwordField.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

        passwordField.setLayoutParams(new LinearLayout.LayoutParams(
                // Width of TextView
                LinearLayout.LayoutParams.MATCH_PARENT,
                // Height of TextView
                LinearLayout.LayoutParams.MATCH_PARENT));

        builder.setView(passwordField);
        builder.setIcon(R.drawable.a6);
        builder.setPositiveButton(R.string.el, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The input is hashed with Preferences.sha1 and compared as a string with the
                // stored password, so it matches only if the stored value has that same hashed
                // form. A null stored password produces its own message instead of the mismatch
                // message.
                String encrypted = Preferences.sha1(passwordField.getText().toString());
                String password = ((BaseActivity) getActivity()).getSettings().getPassword();

                if (password != null) {
                    if (password.equals(encrypted)) {
                        // Unlocking changes only the views of this view instance. locked keeps its
                        // value, so the menu still leaves out the favorite entry, and a newly
                        // created view starts locked again.
                        recyclerView.setVisibility(View.VISIBLE);
                        lockImage.setVisibility(View.GONE);
                        recyclerView.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), R.string.bk, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.c2, Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(R.string.ah, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Registration here is paired with the unregister call in onPause, so reloads happen only
     * while the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).registerChannelReceiver(channelReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(channelReceiver);
    }
}
