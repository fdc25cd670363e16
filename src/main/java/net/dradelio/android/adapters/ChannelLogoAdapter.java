/*
 * Adapter that shows each channel's name, its logo loaded asynchronously through the shared
 * ImageLoader, and a favourite marker, all taken from a list supplied at construction.
 */
package net.dradelio.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daldatro.android.models.Channel;

import java.util.List;

import net.dradelio.android.R;

public class ChannelLogoAdapter extends BaseAdapter {

    /**
     * Shared display options: a 500 ms fade-in, and clearing the ImageView before loading so a
     * recycled row doesn't show the previous logo.
     */
    public static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).resetViewBeforeLoading(true).build();

    /**
     * Held by reference; getCount assumes the list is non-null.
     */
    private List<Channel> channels;
    private LayoutInflater inflater;

    public ChannelLogoAdapter(LayoutInflater inflater, List<Channel> channels) {
        this.channels = channels;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.bq,
                    null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.jv);
        ImageView imageView = (ImageView) view.findViewById(R.id.jt);
        View favoriteView = view.findViewById(R.id.ay);

        Channel channel = channels.get(position);

        nameView.setText(channel.getName());

        // The global ImageLoader must already be initialized; QHDApplication does this in
        // onCreate.
        ImageLoader.getInstance().displayImage(channel.getImageUrl(), imageView, DISPLAY_OPTIONS);

        // GONE removes the marker from the layout, unlike ChannelAdapter, which hides its
        // favourite icon with INVISIBLE.
        favoriteView.setVisibility((channel.isFavorite() ? View.VISIBLE : View.GONE));
        return view;
    }

}
