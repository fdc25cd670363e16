/*
 * Base for the login forms. A subclass fills buttonLogin and textInfo in onCreateView, then calls
 * startLogin and sends the login on the returned presenter. The presenter calls onResult or
 * onComplete, which restore the form or end the flow through the host's LoginFlowListener. The
 * host must be a BaseActivity that implements that interface.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.ResultCallback;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

/**
 * What the code and user name forms share: a login is sent through the presenter, whose view
 * listener brings the result. onComplete leaves the login flow, onResult shows the panel's error.
 */
abstract class LoginFormFragment extends Fragment implements ResultCallback {

	/**
	 * Subclasses set these in onCreateView, and every method below uses them, so they must be set
	 * before any login starts.
	 */
	protected Button buttonLogin;
	protected TextView textInfo;

	private LoginFlowListener listener;
	private ApiPresenter api;

	/**
	 * Locks the flow while the login runs and returns the presenter to send it with.
	 */
	protected ApiPresenter startLogin() {
		// Disabling the button blocks a second submit until onResult enables it again.
		buttonLogin.setEnabled(false);
		textInfo.setText(R.string.d0);
		textInfo.setTextColor(Color.WHITE);
		listener.onStepNext();
		api.setViewListener(this);
		return api;
	}

	/**
	 * On failure the presenter's message is shown in red and the flow steps back to the form,
	 * which can be submitted again.
	 */
	@Override
	public void onResult(int resultCode, String message) {
		buttonLogin.setEnabled(true);
		textInfo.setText(message);
		textInfo.setTextColor(Color.RED);
		listener.onStepBack();
	}

	@Override
	public void onComplete() {
		// The listener is cleared before leaving, so no later result reaches this fragment.
		api.setViewListener(null);
		listener.onStepCancel();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that is a LoginFlowListener but not a BaseActivity fails on the cast with
		// ClassCastException.
		if (context instanceof LoginFlowListener) {
			this.listener = (LoginFlowListener) context;
			api = ((BaseActivity) context).getApi();
		} else {
			throw new RuntimeException(context.toString() + " must implement LoginFlowListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering on detach keeps the presenter from calling a fragment that has no host.
		api.setViewListener(null);
		listener = null;
	}
}
