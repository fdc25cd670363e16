// Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer can't be had here), under the obfuscated names
// the app uses: field b = length, a(i) = get(i).
package com.google.android.exoplayer2.f;

public final class p {

    public final int b;
    private final o[] groups;

    public p(o... groups) {
        this.groups = groups;
        this.b = groups.length;
    }

    public o a(int index) {
        return groups[index];
    }
}
