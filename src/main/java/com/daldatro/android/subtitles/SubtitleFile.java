/*
 * Mutable holder for one subtitle file's name, accumulated warning text, captions and a built
 * flag.
 */
package com.daldatro.android.subtitles;

import java.util.Map;
import java.util.TreeMap;

/**
 * A parsed subtitle file. Captions are keyed by start millisecond, so they iterate in start order.
 */
public class SubtitleFile {
    public String fileName;
    public String warnings = "";
    /**
     * Two captions with the same start millisecond cannot coexist, because the later put replaces
     * the earlier one.
     */
    public Map<Integer, Caption> captions = new TreeMap<>();
    public boolean built;
}
