/*
 * Checks the user name and password on the spot and passes them to the presenter's credential
 * login through startLogin. The user name from the arguments only seeds the field when the
 * fragment is first created.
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
 * Logs in with a user name and password. newInstance fills the user name, for example with the
 * e-mail just registered. The result arrives as in LoginCodeFragment.
 */
public class LoginUsernameFragment extends LoginFormFragment {

	private EditText editUsername;
	private EditText editPassword;

	/**
	 * The user name travels in the arguments bundle, so it survives when the fragment is
	 * recreated.
	 */
	public static LoginUsernameFragment newInstance(String username) {
		LoginUsernameFragment fragment = new LoginUsernameFragment();
		Bundle args = new Bundle();
		args.putString("username", username);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.login_username, container, false);
		editUsername = (EditText) view.findViewById(R.id.edit_username);
		editPassword = (EditText) view.findViewById(R.id.cp);
		textInfo = (TextView) view.findViewById(R.id.jm);
		buttonLogin = (Button) view.findViewById(R.id.login_button);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickLogin();
			}
		});
		// The field is filled only on first creation, because after a restart the EditText
		// restores what the user typed and that must not be overwritten.
		if (savedInstanceState == null && getArguments() != null) {
			editUsername.setText(getArguments().getString("username"));
		}
		return view;
	}

	private void onClickLogin() {
		// The user name is trimmed but the password is not, so spaces in a password are kept as
		// typed.
		String username = editUsername.getText().toString().trim();
		String password = editPassword.getText().toString();
		// The user name is checked first, so when both fields are empty only the user name shows
		// an error and takes focus.
		if (username.length() == 0) {
			editUsername.setError(getString(R.string.login_username_required));
			editUsername.requestFocus();
			return;
		} else if (password.length() == 0) {
			editPassword.setError(getString(R.string.login_password_required));
			editPassword.requestFocus();
			return;
		}
		// startLogin locks the form and registers for the result before the credentials are sent.
		startLogin().loginWithCredentials(username, password);
	}
}
