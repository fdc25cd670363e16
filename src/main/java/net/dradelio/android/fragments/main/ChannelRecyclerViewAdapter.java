/*
 * Binds a list of channels to strip items. Each ViewHolder sends its own clicks and focus changes
 * to the adapter's listeners and updates the shared selectedPosition. The list reference is held,
 * not copied, so after the caller changes it, setChannels must be called to rebind.
 */
package net.dradelio.android.fragments.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatro.android.models.Channel;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.dradelio.android.R;
import net.dradelio.android.listeners.ChannelItemListener;

import java.util.List;

/**
 * Horizontal strip of one category's channels: logo, name and favourite mark. The focused item is
 * the selected one; a click goes to the item listener, or without one plays the channel.
 */
public class ChannelRecyclerViewAdapter extends RecyclerView.Adapter<ChannelRecyclerViewAdapter.ViewHolder> {
    private List<Channel> channels;
    /**
     * Fallback click target, used only when no itemListener is set.
     */
    private final ChannelHorizontalListFragment.ChannelListener listener;
    /**
     * Gets every focus change of every item and is called without a null check, so it must not be
     * null.
     */
    private final View.OnFocusChangeListener focusListener;
    private ChannelItemListener itemListener;
    /**
     * Position of the last item to gain focus; it starts at 0 and setChannels does not reset it,
     * so after a shorter list it can point past the end.
     */
    private int selectedPosition = 0;

    public ChannelRecyclerViewAdapter(List<Channel> channels, ChannelHorizontalListFragment.ChannelListener listener,
                                      View.OnFocusChangeListener focusListener) {
        this.channels = channels;
        this.listener = listener;
        this.focusListener = focusListener;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setChannelItemListener(ChannelItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_strip_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.name.setText(channel.getName());
        // The logo loads through the shared ImageLoader into this holder's view.
        ImageLoader.getInstance().displayImage(channel.getImageUrl(), holder.logo);
        holder.favorite.setVisibility(channel.isFavorite() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the strip can exist before its data arrives.
        return channels == null ? 0 : channels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        final ImageView logo;
        final TextView name;
        final View favorite;

        ViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.jt);
            name = (TextView) itemView.findViewById(R.id.jv);
            favorite = itemView.findViewById(R.id.ay);
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position picks the channel at click time, not the
            // position it was bound at.
            int position = getAdapterPosition();
            // itemListener takes priority and also gets the clicked view; the channel listener
            // gets only the channel and position.
            if (itemListener != null) {
                itemListener.onItemClick(channels.get(position), v, position);
            } else if (listener != null) {
                listener.onChannelSelected(channels.get(position), position);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Only gaining focus changes the selection; losing focus keeps the last value.
                selectedPosition = getAdapterPosition();
            }
            focusListener.onFocusChange(v, hasFocus);
        }
    }
}
