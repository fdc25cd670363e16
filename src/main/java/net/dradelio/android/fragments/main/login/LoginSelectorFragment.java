/*
 * Wires each option button so that it reports its array index to the host's LoginSelectorListener,
 * which decides what each option opens.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dradelio.android.R;

/**
 * The first login screen: one button per option, reported to the host as 0 code login, 1 user
 * name login, 2 register, 3 system settings.
 */
public class LoginSelectorFragment extends Fragment {

	/**
	 * The order of these ids fixes the option numbers the host receives, so reordering the array
	 * renumbers the options.
	 */
	private static final int[] OPTION_BUTTONS = {R.id.option_code, R.id.option_username, R.id.option_register, R.id.option_settings};

	private LoginSelectorListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.login_selector, container, false);
		for (int i = 0; i < OPTION_BUTTONS.length; i++) {
			// The listener captures a final copy of the loop index, so each button reports its own
			// number.
			final int option = i;
			view.findViewById(OPTION_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOptionSelected(option);
				}
			});
		}
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host without the interface fails at attach time, before any click.
		if (context instanceof LoginSelectorListener) {
			this.listener = (LoginSelectorListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement LoginSelectorListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface LoginSelectorListener {
		public void onOptionSelected(int option);
	}
}
