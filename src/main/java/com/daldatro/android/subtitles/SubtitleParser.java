package com.daldatro.android.subtitles;

public abstract class SubtitleParser {
	
	public SubtitleParser() {}

	public SubtitleFile parse(String file, String data) throws SubtitleException {
		// Splits on LF or CRLF. A lone CR is not treated as a line break.
		// An empty line is added and trailing empty lines are kept, so the loops reach the last text line.
		String[] lines = (data + "\n").split("\n|\r\n", -1);
		return this.parseLines(file, lines);
	}

	protected abstract SubtitleFile parseLines(String file, String[] lines) throws SubtitleException;
	
	/**
	 * Returns null past the end instead of throwing.
	 */
	String getLine(String[] lines, int index) {
		return (index < lines.length) ? lines[index] : null;
	}
}
