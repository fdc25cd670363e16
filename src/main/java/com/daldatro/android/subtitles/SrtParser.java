/*
 * Turns the lines of an SRT subtitle file into a SubtitleFile whose captions are keyed by start
 * time in milliseconds. Each block is read as a sequence number, a time line and text lines up to
 * a blank line. When a block has a problem, the parser appends a warning and skips to the next
 * blank line instead of stopping. The result is marked built even when warnings were recorded.
 */
package com.daldatro.android.subtitles;

public class SrtParser extends SubtitleParser {

	public SrtParser() {}

    @Override
	public SubtitleFile parseLines(String file, String[] lines) {
		SubtitleFile subtitle = new SubtitleFile();
		Caption caption = new Caption();
		subtitle.fileName = file;
		// count is the next caption number expected. lineNumber tracks the current line for
		// warnings.
		int count = 1;
		int lineNumber = 0;
		int i=0;
		boolean error;
		
		try {
			String line = super.getLine(lines, i++);
			while (line != null && i < lines.length) {
				line = line.trim();
				// Drops a leading byte order mark, which would otherwise make the first number
				// fail to parse.
				if(!line.isEmpty() && line.charAt(0) == '\ufeff') {
					line = line.substring(1);
				}

				lineNumber++;
				if (!line.isEmpty()) {
					error = false;
					try {
						// A non-number or an out-of-order number fails here, and count is not
						// advanced. With count 3 and a line reading 5, the warning says 3
						// expected, and the next block must still be numbered 3.
						int captionNumberCurrentLine = Integer.parseInt(line);
						if (captionNumberCurrentLine != count)
							throw new Exception();
						else
							count++;
					} catch (Exception e) {
						subtitle.warnings += count + " expected at line " + lineNumber;
						subtitle.warnings += "\n skipping to next line\n\n";
						error = true;
					}

					// TIME FRAME
					if (!error) {
						lineNumber++;
						String start, end;
						try {
							line = super.getLine(lines, i++);
							line = line.trim();

							// Takes the first and last 12 characters. For "00:01:02,500 -->
							// 00:01:04,000" these are 00:01:02,500 and 00:01:04,000. A shorter
							// line throws and is caught below as a time format warning.
							start = line.substring(0, 12);
							end = line.substring(line.length() - 12, line.length());

							caption.startTime = new Time("hh:mm:ss,ms", start);
							caption.endTime = new Time("hh:mm:ss,ms", end);
						} catch (Exception e) {
							subtitle.warnings += "incorrect time format at line " + lineNumber;
							error = true;
						}
					}

					// SUBTITLE TEXT
					if (!error) {
						line = super.getLine(lines, i++);
						line = line.trim();
						String text = "";
						lineNumber++;
						while (!line.isEmpty() && i < lines.length) {
							// Each text line is followed by a break tag, so the lines Hello and
							// World become Hello<br />World<br />.
							text += line + "<br />";
							line = super.getLine(lines, i++);
							line = line.trim();
							lineNumber++;
						}
						caption.text = text;

						// On a clash the key moves up one millisecond at a time, so a second
						// caption starting at 62500 is stored at 62501.
						int index = caption.startTime.milliseconds;
						while (subtitle.captions.containsKey(index))
							index++;
						if (index != caption.startTime.milliseconds)
							subtitle.warnings += "caption with same start time found...\n\n";

						subtitle.captions.put(index, caption);
					}

					// SKIP THE REST OF THE CAPTION UP TO THE NEXT BLANK LINE
					while (!line.isEmpty() && i < lines.length) {
						line = super.getLine(lines, i++).trim();
						lineNumber++;
					}

					// A fresh object is needed because the map keeps the stored caption by
					// reference, and reusing it would overwrite that entry.
					caption = new Caption();
				}
				if (i < lines.length) {
					line = super.getLine(lines, i++);
				}
			}
		} catch (NullPointerException npe) {
			// getLine returns null past the last line. When such a null is trimmed outside the
			// time-frame try block, the resulting exception ends parsing here.
			subtitle.warnings += "unexpected end of file, maybe last caption is not complete.\n\n";
		}
		
		subtitle.built = true;
		return subtitle;
	}

}
