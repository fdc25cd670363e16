/*
 * Single callback that RegisterFragment calls after a successful registration, passing email,
 * phone and email again.
 */
package net.dradelio.android.fragments.main.login;

public interface OnLoginMethodSelected {
	public void onLoginMethodSelected(String selected, String phone, String email);
}
