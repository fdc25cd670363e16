/*
 * Callback contract with three no-argument step notifications: back, next and cancel.
 */
package net.dradelio.android.fragments.main.login;

public interface LoginFlowListener {

	public void onStepBack();

	public void onStepNext();

	public void onStepCancel();
}
