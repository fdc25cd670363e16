/*
 * Runnable that sets one view's visibility when run, INVISIBLE unless another value is passed in.
 */
package net.dradelio.android.remake;

import android.view.View;

public class VisibilityRunnable implements Runnable {
	private View view;
	private int visibility = View.INVISIBLE;

	public VisibilityRunnable(View v) {
		view = v;
	}

	public VisibilityRunnable(View v, int visibility) {
		view = v;
		this.visibility = visibility;
	}

	@Override
	public void run() {
		view.setVisibility(visibility);
	}
}
