/*
 * List adapter for channel rows that shows either the raw channel list or a filtered and sorted
 * copy. setData, setFilter and setSortComparator each rebuild the copy and notify observers.
 * getCount and getChannel read the raw list while neither a filter nor a comparator is set, and
 * read the copy otherwise. getView numbers rows from 1, marks favourites, and colours the playing
 * row and, when the selected and current groups match, the selected row.
 */
package net.dradelio.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatro.android.models.Category;
import com.daldatro.android.models.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dradelio.android.R;
import net.dradelio.android.channels.ChannelComparator;
import net.dradelio.android.channels.ChannelFilters;
import net.dradelio.android.channels.ChannelPredicate;

public class ChannelAdapter extends BaseAdapter {

    private Context context;

    /**
     * The selected highlight appears only when selectedGroup equals currentGroup; callers set
     * both.
     */
    private int selectedGroup;
    private int selectedPosition;

    private int currentGroup;
    private int playingPosition;

    private List<Channel> channels;
    private List<Channel> filteredChannels = new ArrayList<>();

    /**
     * When comparator and filter are both null, the raw channels list is used directly.
     */
    private ChannelComparator comparator = null;
    private ChannelPredicate filter = null;

    private Category category;

    public ChannelAdapter(Context context) {
        this.context = context;
        selectedPosition = -1;
    }

    /**
     * The predicate is applied only in category -2; other categories pass null instead. Sorting
     * then happens in place on whatever list filterChannels returned.
     */
    private void refreshFiltered(List<Channel> channels) {

        // The favourites category (-2) applies the channel filter
        if (getCategoryId() == -2) {
            filteredChannels = ChannelFilters.filterChannels(channels, filter);
        } else {
            filteredChannels = ChannelFilters.filterChannels(channels, null);
        }

        if (filteredChannels != null && comparator != null) {
            Collections.sort(filteredChannels, comparator);
        }
    }

    private int getCategoryId() {
        // Returns -999 when no category is set, so the filter branch is not taken.
        return category != null ? category.getRemoteId() : -999;
    }

    public ChannelComparator getComparator() {
        return this.comparator;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setData(List<Channel> channels, Category category) {
        this.channels = channels;
        this.category = category;

        refreshFiltered(channels);

        notifyDataSetChanged();
    }

    public void setFilter(ChannelPredicate filter) {
        this.filter = filter;
        refreshFiltered(channels);
        notifyDataSetChanged();
    }

    public void setSortComparator(ChannelComparator comparator) {
        // This is a reference comparison: passing the same comparator instance again skips both
        // the rebuild and the notify.
        if (this.comparator != comparator) {
            this.comparator = comparator;
            refreshFiltered(channels);
            notifyDataSetChanged();
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setCurrentGroup(int currentGroup) {
        this.currentGroup = currentGroup;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    /**
     * Logs and returns null for out-of-range positions. For example, with 5 rows, positions 5 and
     * -1 both return null, and any position returns null when the list is empty.
     */
    public Channel getChannel(int pos) {
        if (pos >= getCount() || pos < 0) {
            Log.e("ChannelAdapter", "getItem: position out of bounds! pos:" + pos);
            return null;
        }

        // Skip filter if there is not one and comparator is null
        if ((comparator == null) && (filter == null)) {
            return channels.get(pos);
        }

        // Use filtered list otherwise
        return filteredChannels.get(pos);
    }

    @Override
    public int getCount() {
        // Skip filter if there is not one and comparator is null
        if ((comparator == null) && (filter == null)) {
            // Before setData, channels is null, so the adapter reports 0 rows.
            return channels == null ? 0 : channels.size();
        }
        return filteredChannels == null ? 0 : filteredChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, so the root's layout params from the row layout are not
            // applied.
            view = ViewGroup.inflate(context, R.layout.bo, null);
        }
        TextView no = (TextView) view.findViewById(R.id.kb);
        // Shows the 1-based position in the current, possibly filtered, order.
        no.setText(String.valueOf(position + 1));

        TextView name = (TextView) view.findViewById(R.id.ka);

        Channel channel = getChannel(position);

        name.setText(channel.getName());

        ImageView favouriteIcon = (ImageView) view.findViewById(R.id.k_);
        favouriteIcon.setVisibility(channel.isFavorite() ? View.VISIBLE : View.INVISIBLE);

        int color = Color.WHITE;
        // Colour and selection are reset because recycled views carry the state of their previous
        // row.
        view.setSelected(false);

        if (position == playingPosition) {
            color = ContextCompat.getColor(context, R.color.ai);
        }

        // This check runs after the playing check, so a row that is both playing and selected gets
        // the selected colour.
        if (selectedGroup == currentGroup && position == selectedPosition) {
            color = Color.rgb(100, 100, 255);
            view.setSelected(true);
        }

        name.setTextColor(color);

        return view;
    }
}
