/*
 * Inflates the about screen, sets a version label from a string-resource prefix plus a fixed
 * suffix, and loads a logo into an image view from a URI that the activity's API presenter builds.
 * The logo starts hidden from the code's point of view and is only revealed, with a short fade-in,
 * when the image loader reports success.
 */
package net.dradelio.android.fragments.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about, container, false);


        final ImageView logo = (ImageView) view.findViewById(R.id.about_logo);
        final TextView version = (TextView) view.findViewById(R.id.version_text);
        final String appVersion = getString(R.string.version_prefix) + "2.5.9_49";
        version.setText(appVersion);

        // The cast assumes the host activity is a BaseActivity; any other host throws
        // ClassCastException here.
        final ApiPresenter api = ((BaseActivity) getActivity()).getApi();
        final ImageLoader loader = ImageLoader.getInstance();
        // With both memory and disk caching off, the loader keeps no copy of the logo between
        // displays.
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false);
        // The request address goes through the presenter's buildTokenUri first, so the loader
        // fetches the URI it returns.
        loader.displayImage(api.buildTokenUri("https://panel.example/app/agent.php?logo"), logo, optionsBuilder.build(), new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                // The visibility and alpha are set before animating so the fade always runs from
                // fully transparent to opaque over 100 ms; on a failed load this never runs and
                // the view keeps its layout visibility.
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0f);
                view.animate()
                        .alpha(1)
                        .setDuration(100)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }
        });

        return view;
    }
}
