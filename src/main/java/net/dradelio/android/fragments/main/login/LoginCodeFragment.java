package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.api.callbacks.ResultCallback;

import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

/**
 * Logs in with a subscription code. The result arrives through the presenter's view listener:
 * onComplete leaves the login flow, onResult shows the panel's error.
 */
public class LoginCodeFragment extends Fragment implements ResultCallback {

	private EditText editCode;
	private Button buttonLogin;
	private TextView textInfo;

	private LoginFlowListener listener;
	private ApiPresenter api;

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
		String code = editCode.getText().toString().trim();
		if (code.length() == 0) {
			editCode.setError(getString(R.string.login_code_required));
			editCode.requestFocus();
			return;
		}
		buttonLogin.setEnabled(false);
		textInfo.setText(R.string.d0);
		textInfo.setTextColor(Color.WHITE);
		listener.onStepNext();
		api.setViewListener(this);
		api.loginWithCode(code);
	}

	@Override
	public void onResult(int resultCode, String message) {
		buttonLogin.setEnabled(true);
		textInfo.setText(message);
		textInfo.setTextColor(Color.RED);
		listener.onStepBack();
	}

	@Override
	public void onComplete() {
		api.setViewListener(null);
		listener.onStepCancel();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof LoginFlowListener) {
			this.listener = (LoginFlowListener) context;
			api = ((BaseActivity) context).getMainComponent();
		} else {
			throw new RuntimeException(context.toString() + " must implement LoginFlowListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		api.setViewListener(null);
		listener = null;
	}
}
