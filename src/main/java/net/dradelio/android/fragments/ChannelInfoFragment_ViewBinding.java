/*
 * Binds ChannelInfoFragment's five @BindView fields to views in the inflated layout and clears
 * them in unbind(). Each lookup throws if its id is missing or its view has the wrong type. No
 * click listeners are involved, so unbind() only sets the fields to null, and it throws on a
 * second call.
 */
package net.dradelio.android.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class ChannelInfoFragment_ViewBinding implements Unbinder {
	private ChannelInfoFragment target;

	public ChannelInfoFragment_ViewBinding(ChannelInfoFragment target, View source) {
		this.target = target;

		target.name = Utils.findRequiredViewAsType(source, R.id.gw, "field 'name'", TextView.class);
		target.timeStart = Utils.findRequiredViewAsType(source, R.id.gz, "field 'timeStart'", TextView.class);
		target.timeStop = Utils.findRequiredViewAsType(source, R.id.h0, "field 'timeStop'", TextView.class);
		target.description = Utils.findRequiredViewAsType(source, R.id.gv, "field 'description'", TextView.class);
		target.programmeProgress = Utils.findRequiredViewAsType(source, R.id.h1, "field 'programmeProgress'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		ChannelInfoFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.name = null;
		target.timeStart = null;
		target.timeStop = null;
		target.description = null;
		target.programmeProgress = null;
	}
}
