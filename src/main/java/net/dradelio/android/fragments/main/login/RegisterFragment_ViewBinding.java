/*
 * Binds the registration layout's views into RegisterFragment's fields, including the
 * viewsToDisable list, and routes clicks on the register button to onClickRegister. unbind clears
 * every field and the click listener, and it may run only once.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class RegisterFragment_ViewBinding implements Unbinder {

	private RegisterFragment target;
	private View registerView;

	/**
	 * Each lookup uses ButterKnife's required-view helper, which throws if the id is absent from
	 * the inflated layout or the view has the wrong type.
	 */
	public RegisterFragment_ViewBinding(final RegisterFragment target, View obj) {
		this.target = target;

		target.editMail = Utils.findRequiredViewAsType(obj, R.id.cu, "field 'editMail'", EditText.class);
		target.editFullName = Utils.findRequiredViewAsType(obj, R.id.ct, "field 'editFullName'", EditText.class);
		target.editPassword = Utils.findRequiredViewAsType(obj, R.id.cp, "field 'editPassword'", EditText.class);
		target.editPasswordConfirm = Utils.findRequiredViewAsType(obj, R.id.cq, "field 'editPasswordConfirm'", EditText.class);
		target.editPhone = Utils.findRequiredViewAsType(obj, R.id.cr, "field 'editPhone'", EditText.class);

		target.progressBar = Utils.findRequiredViewAsType(obj, R.id.h5, "field 'progressBar'", ProgressBar.class);
		target.textInfo = Utils.findRequiredViewAsType(obj, R.id.jm, "field 'textInfo'", TextView.class);
		target.country = Utils.findRequiredViewAsType(obj, R.id.c3, "field 'country'", Spinner.class);

		// The button view is looked up once and used for both the buttonRegister field and the
		// click wiring.
		View register = Utils.findRequiredView(obj, R.id.b4, "field 'buttonRegister' and method 'onClickRegister'");

		target.buttonRegister = Utils.castView(register, R.id.b4, "field 'buttonRegister'", Button.class);
		this.registerView = register;
		// The debouncing listener drops a click that follows another too quickly, which prevents a
		// double tap from starting two registrations.
		register.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View obj) {
				target.onClickRegister();
			}
		});

		// The list holds the same view instances as the individual fields, in the order given by
		// @BindViews, so enabling through it affects exactly those fields.
		target.viewsToDisable = Utils.listOf(new View[]{
				Utils.findRequiredView(obj, R.id.cu, "field 'viewsToDisable'"),
				Utils.findRequiredView(obj, R.id.ct, "field 'viewsToDisable'"),
				Utils.findRequiredView(obj, R.id.cp, "field 'viewsToDisable'"),
				Utils.findRequiredView(obj, R.id.cq, "field 'viewsToDisable'"),
				Utils.findRequiredView(obj, R.id.cr, "field 'viewsToDisable'"),
				Utils.findRequiredView(obj, R.id.c3, "field 'viewsToDisable'"),
				Utils.findRequiredView(obj, R.id.b4, "field 'viewsToDisable'")});
	}

	@Override
	public void unbind() {
		RegisterFragment target = this.target;
		// Once target has been nulled, a second unbind throws instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.editMail = null;
		target.editFullName = null;
		target.editPassword = null;
		target.editPasswordConfirm = null;
		target.editPhone = null;
		target.progressBar = null;
		target.textInfo = null;
		target.country = null;
		target.buttonRegister = null;
		target.viewsToDisable = null;

		// Removing the listener drops the listener's reference to the fragment held by the button
		// view.
		registerView.setOnClickListener(null);
		registerView = null;
	}
}
