/*
 * Binds ChannelRecentsFragment's tab strip and pager fields, throwing if either id is missing or
 * has the wrong type. unbind() sets both fields to null.
 */
package net.dradelio.android.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class ChannelRecentsFragment_ViewBinding implements Unbinder {
	private ChannelRecentsFragment target;

	public ChannelRecentsFragment_ViewBinding(ChannelRecentsFragment target, View source) {
		this.target = target;

		target.tabs = Utils.findRequiredViewAsType(source, R.id.ja, "field 'tabs'", TabLayout.class);
		target.pager = Utils.findRequiredViewAsType(source, R.id.gg, "field 'pager'", ViewPager.class);
	}

	@Override
	public void unbind() {
		ChannelRecentsFragment target = this.target;
		// A second call throws, because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tabs = null;
		target.pager = null;
	}
}
