/*
 * Checked exception whose getLocalizedMessage returns its own private message field instead of the
 * inherited message.
 */
package com.daldatro.android.subtitles;

public class SubtitleException extends Exception {
	private static final long serialVersionUID = 6798827566637277804L;
	private String message;
	
	@Override
	public String getLocalizedMessage() {
		return message;
	}
}
