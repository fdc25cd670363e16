/*
 * ButterKnife binding for RemakeMenuFragment: the constructor finds the wheel and title views in
 * the inflated layout and assigns them to the fragment's fields, failing if either is missing or
 * of the wrong type, and unbind clears both.
 */
package net.dradelio.android.remake;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kankan.wheel.widget.WheelView;

import net.dradelio.android.R;

public class RemakeMenuFragment_ViewBinding implements Unbinder {
	private RemakeMenuFragment target;

	public RemakeMenuFragment_ViewBinding(RemakeMenuFragment target, View source) {
		this.target = target;

		target.wheel = Utils.findRequiredViewAsType(source, R.id.kr, "field 'wheel'", WheelView.class);
		target.title = Utils.findRequiredViewAsType(source, R.id.jv, "field 'title'", TextView.class);
	}

	@Override
	public void unbind() {
		RemakeMenuFragment target = this.target;
		// A second unbind throws, because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.wheel = null;
		target.title = null;
	}
}
