/*
 * Reads a code from the form, rejects it on the spot when blank, and otherwise hands it to the
 * presenter that startLogin returns. The layout's info text and login button fill the base-class
 * fields that startLogin and the result callbacks update.
 */
package net.dradelio.android.fragments.main.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.dradelio.android.R;

/**
 * Logs in with a subscription code. The result arrives through the presenter's view listener:
 * onComplete leaves the login flow, onResult shows the panel's error.
 */
public class LoginCodeFragment extends LoginFormFragment {

	private EditText editCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.login_code, container, false);
		editCode = (EditText) view.findViewById(R.id.edit_code);
		textInfo = (TextView) view.findViewById(R.id.jm);
		buttonLogin = (Button) view.findViewById(R.id.login_button);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
		return view;
	}

	private void onClickLogin() {
		// Surrounding spaces are trimmed, so "  " counts as empty and " ab12 " is sent as "ab12".
		String code = editCode.getText().toString().trim();
		if (code.length() == 0) {
			editCode.setError(getString(R.string.login_code_required));
			editCode.requestFocus();
			return;
		}
		// startLogin runs before the request so that the button is disabled and this fragment is
		// registered as the view listener when the result arrives.
		startLogin().loginWithCode(code);
	}
}
