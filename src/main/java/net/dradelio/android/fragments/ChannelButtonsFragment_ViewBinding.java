/*
 * Connects ChannelButtonsFragment's @BindView fields and @OnClick methods to the inflated view,
 * and undoes that in unbind(). The constructor looks up each id in source and throws if a required
 * view is missing. For the five clickable views it also keeps its own reference, so unbind() can
 * still remove their click listeners after the fragment's fields are cleared. Clicks pass through
 * DebouncingOnClickListener, which filters repeated clicks, before the matching fragment method is
 * called.
 */
package net.dradelio.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class ChannelButtonsFragment_ViewBinding implements Unbinder {
	/**
	 * Null after unbind(), which is how a second unbind() call is detected.
	 */
	private ChannelButtonsFragment target;

	private View favoriteButton;

	private View timeshiftButton;

	private View epgButton;

	private View memoCastButton;

	private View trackButton;

	public ChannelButtonsFragment_ViewBinding(final ChannelButtonsFragment target, View source) {
		this.target = target;

		// Throws if the id is missing or the view is not of the given class; the text names the
		// field for that error.
		target.root = Utils.findRequiredViewAsType(source, R.id.b5, "field 'root'", LinearLayout.class);
		// Chained assignment stores the same view in the fragment field and in the reference kept
		// here for unbind().
		favoriteButton = target.buttonFavorite = Utils.findRequiredView(source, R.id.ax, "field 'buttonFavorite' and method 'onFavoriteClick'");
		favoriteButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onFavoriteClick();
			}
		});
		target.favoriteIcon = Utils.findRequiredViewAsType(source, R.id.ay, "field 'favoriteIcon'", ImageView.class);
		target.favoriteText = Utils.findRequiredViewAsType(source, R.id.az, "field 'favoriteText'", TextView.class);
		timeshiftButton = target.buttonTimeshift = Utils.findRequiredView(source, R.id.b6, "field 'buttonTimeshift' and method 'onTimeshiftClick'");
		timeshiftButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onTimeshiftClick();
			}
		});
		target.buttonTimeshiftText = Utils.findRequiredViewAsType(source, R.id.at, "field 'buttonTimeshiftText'", TextView.class);
		epgButton = target.buttonEpg = Utils.findRequiredView(source, R.id.av, "field 'buttonEpg' and method 'onEpgClick'");
		epgButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onEpgClick();
			}
		});
		// The fragment also changes this button's visibility on device events; the binding only
		// routes its click to onCast().
		memoCastButton = target.buttonMemoCast = Utils.findRequiredView(source, R.id.b2, "field 'buttonMemoCast' and method 'onCast'");
		memoCastButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onCast();
			}
		});
		trackButton = target.buttonTrack = Utils.findRequiredView(source, R.id.b7, "field 'buttonTrack' and method 'onTrackSelect'");
		trackButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				target.onTrackSelect();
			}
		});
		target.buttonEpgText = Utils.findRequiredViewAsType(source, R.id.aw, "field 'buttonEpgText'", TextView.class);
		target.buttonTrackText = Utils.findRequiredViewAsType(source, R.id.b8, "field 'buttonTrackText'", TextView.class);
	}

	@Override
	public void unbind() {
		ChannelButtonsFragment target = this.target;
		// A second call throws instead of touching views that were already released.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// The fragment fields are cleared first; listener removal below goes through this class's
		// own references.
		target.root = null;
		target.buttonFavorite = null;
		target.favoriteIcon = null;
		target.favoriteText = null;
		target.buttonTimeshift = null;
		target.buttonTimeshiftText = null;
		target.buttonEpg = null;
		target.buttonMemoCast = null;
		target.buttonTrack = null;
		target.buttonEpgText = null;
		target.buttonTrackText = null;

		// Removing the listeners through the kept references works even though the fragment's
		// fields are now null.
		favoriteButton.setOnClickListener(null);
		favoriteButton = null;
		timeshiftButton.setOnClickListener(null);
		timeshiftButton = null;
		epgButton.setOnClickListener(null);
		epgButton = null;
		memoCastButton.setOnClickListener(null);
		memoCastButton = null;
		trackButton.setOnClickListener(null);
		trackButton = null;
	}
}
