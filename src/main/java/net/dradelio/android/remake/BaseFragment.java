/*
 * Fragment base that captures the hosting activity as a RemakeHostContract when attached and
 * clears it on detach; subclasses reach the host through getHostContract, which returns null while
 * detached.
 */
package net.dradelio.android.remake;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	private RemakeHostContract host;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to an activity that does not implement the contract fails immediately.
		if (!(context instanceof RemakeHostContract)) {
			throw new RuntimeException(context.toString() + " must implement RemakeHostContract");
		}
		host = (RemakeHostContract) context;
	}

	protected RemakeHostContract getHostContract() {
		return host;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}
}
