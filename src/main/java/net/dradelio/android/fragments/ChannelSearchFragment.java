/*
 * Lets the user search channels stored in the local database and pick one from a grid of logos,
 * optionally limited to one category. The category id travels from newInstance through the
 * arguments into categoryId in onCreate, which runs before onCreateView and so decides whether the
 * "search in category" checkbox is shown. A submitted query or a checkbox toggle runs
 * searchChannels, which replaces both the channels list and the grid adapter; grid clicks index
 * that same list, so the two must stay in step. The host activity receives selections through
 * ChannelSelectListener and is told to switch playback off while this screen is resumed and back
 * on when it pauses.
 */
package net.dradelio.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;
import com.daldatro.android.utils.DbQueries;

import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.adapters.ChannelLogoAdapter;
import net.dradelio.android.listeners.ChannelSelectListener;
import net.dradelio.android.remake.RemakeEPGFragment;

/**
 * Search TV channels by name
 */

public class ChannelSearchFragment extends Fragment implements SearchView.OnQueryTextListener, CompoundButton.OnCheckedChangeListener {
    private ChannelSelectListener channelSelectedListener;
    private RemakeEPGFragment.ChannelButtonListener epgListener;
    private List<Channel> channels;
    private InputMethodManager inputMethodManager;
    @BindView(R.id.i2)
    GridView gridView;
    @BindView(R.id.i4)
    SearchView searchView;
    @BindView(R.id.hy)
    CheckBox searchInCategory;
    /**
     * -1 means no category: a search limited to a category is then impossible and the checkbox is
     * hidden.
     */
    private long categoryId = -1;

    public static ChannelSearchFragment newInstance(Category category) {
        ChannelSearchFragment fragment = new ChannelSearchFragment();
        Bundle args = new Bundle();
        // A category without an id adds no key, so onCreate falls back to -1.
        if(category.getId() != null) {
            args.putLong("category_id", category.getId());
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void hideKeyboard() {
        View view = getView();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The category filter applies only when a category id exists and the checkbox is ticked;
     * otherwise all channels are searched. A fresh adapter is set each time, so the grid always
     * shows the list from the latest search.
     */
    private void searchChannels(String query) {
        if (categoryId >= 0 && searchInCategory.isChecked()) {
            channels = DbQueries.searchChannelsInCategory(query, categoryId);
        } else {
            channels = DbQueries.searchChannels(query);
        }
        gridView.setAdapter(new ChannelLogoAdapter(LayoutInflater.from(getContext()), channels));

        // With no results there is nothing to browse, so the keyboard is closed here.
        if (channels.size() == 0) {
            hideKeyboard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b2, container, false);
        ButterKnife.bind(this, view);
        // Must follow ButterKnife.bind, which fills searchInCategory; categoryId is already set
        // because onCreate runs before onCreateView.
        if (categoryId < 0) {
            searchInCategory.setVisibility(View.GONE);
        }
        searchInCategory.setOnCheckedChangeListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.requestFocus();

        // Clearing the query does not submit it, and it tells the host that no channel is
        // selected.
        searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                if (channelSelectedListener != null) {
                    channelSelectedListener.onChannelSelected(null);
                }
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (channelSelectedListener != null) {
                    // position indexes the list from the last search, the same list the current
                    // adapter shows.
                    channelSelectedListener.onChannelSelected(channels.get(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must implement ChannelSelectListener, or attaching fails. It is also cast to
        // ChannelButtonListener with no check.
        if (context instanceof ChannelSelectListener) {
            channelSelectedListener = (ChannelSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChannelSelectListener");
        }
        epgListener = (RemakeEPGFragment.ChannelButtonListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getLong("category_id", -1);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled; an empty or null query only closes the
        // keyboard and returns false.
        boolean success = false;
        if (query != null && !query.isEmpty()) {
            searchChannels(query);
            ((BaseActivity) getActivity()).setSoftInputStateHidden();
            gridView.requestFocus();
            success = true;
        } else {
            hideKeyboard();
        }
        return success;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView, so no search runs until the query is
        // submitted.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        channelSelectedListener = null;
        epgListener = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Re-runs the current query under the new filter; with an empty query the toggle has no
        // effect until the next submit.
        if (searchView.getQuery().length() > 0) {
            searchChannels(searchView.getQuery().toString());
            ((BaseActivity) getActivity()).setSoftInputStateHidden();
            gridView.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback is reported inactive while this screen is in front, and onPause reports it
        // active again.
        if (epgListener != null) epgListener.setPlaybackActive(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (epgListener != null) epgListener.setPlaybackActive(true);
    }
}
