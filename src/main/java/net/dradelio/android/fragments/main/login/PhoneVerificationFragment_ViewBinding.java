/*
 * Binds the inflated verification layout into PhoneVerificationFragment's editCode and submit
 * fields and routes clicks on submit to onVerifyClick. unbind reverses this once.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class PhoneVerificationFragment_ViewBinding implements Unbinder {

	private PhoneVerificationFragment target;
	private View submitView;

	public PhoneVerificationFragment_ViewBinding(final PhoneVerificationFragment target, View obj) {
		this.target = target;

		target.editCode = Utils.findRequiredViewAsType(obj, R.id.cn, "field 'editCode'", EditText.class);

		View submit = Utils.findRequiredView(obj, R.id.ki, "field 'submit' and method 'onVerifyClick'");

		target.submit = Utils.castView(submit, R.id.ki, "field 'submit'", Button.class);
		this.submitView = submit;
		// ButterKnife's debouncing listener drops a click that follows another too quickly, so a
		// double tap calls onVerifyClick once.
		submit.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View obj) {
				target.onVerifyClick();
			}
		});
	}

	@Override
	public void unbind() {
		PhoneVerificationFragment target = this.target;
		// A second unbind throws, because target is nulled on the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editCode = null;
		target.submit = null;

		submitView.setOnClickListener(null);
		submitView = null;
	}
}
