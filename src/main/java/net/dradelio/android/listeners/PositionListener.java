/*
 * Reports a changed position as a single int to an implementer.
 */
package net.dradelio.android.listeners;

public interface PositionListener {
	void onPositionChanged(int pos);
}
