// Stand-in for ExoPlayer's MappingTrackSelector (ExoPlayer can't be had here), under the obfuscated
// names the app uses: e.a_2 = MappedTrackInfo, e.b_2 = SelectionOverride. It maps the player's
// renderers to their track groups, keeps the overrides set per renderer and tells the player to
// select again when they change.
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class e {

    /** The track groups of each renderer, as last selected. */
    public static final class a_2 {

        /** The number of renderers. */
        public final int a;
        private final TrackGroupArray[] rendererTrackGroups;

        a_2(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
            this.a = rendererTrackGroups.length;
        }

        /** getTrackGroups */
        public TrackGroupArray a(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    /** Plays the given tracks of one group through the given factory. */
    public static final class b_2 {

        final f.a_2 factory;
        final int groupIndex;
        final int[] tracks;

        public b_2(f.a_2 factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    private final Map<Integer, TrackGroupArray> overrideGroups = new HashMap<>();
    private final Map<Integer, b_2> overrides = new HashMap<>();
    private a_2 currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** init: the player's call to select again. */
    public void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /** Selects one track (or none) for each renderer, whose groups are given in renderer order. */
    public g selectTracks(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new a_2(rendererTrackGroups);
        f[] selections = new f[rendererTrackGroups.length];
        for (int renderer = 0; renderer < rendererTrackGroups.length; renderer++) {
            TrackGroupArray groups = rendererTrackGroups[renderer];
            b_2 override = overrides.get(renderer);
            if (override != null && overrideGroups.get(renderer) == groups) {
                selections[renderer] = override.factory.createTrackSelection(groups.get(override.groupIndex), override.tracks);
            } else if (groups.length > 0) {
                selections[renderer] = selectDefault(groups);
            }
        }
        return new g(selections);
    }

    protected abstract f selectDefault(TrackGroupArray groups);

    /** getCurrentMappedTrackInfo: null until the tracks are known. */
    public a_2 a() {
        return currentMappedTrackInfo;
    }

    /** setSelectionOverride */
    public void a(int rendererIndex, TrackGroupArray groups, b_2 override) {
        overrideGroups.put(rendererIndex, groups);
        overrides.put(rendererIndex, override);
        invalidate();
    }

    /** clearSelectionOverrides */
    public void b() {
        overrideGroups.clear();
        overrides.clear();
        invalidate();
    }

    private void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }
}
