// Stand-in for ExoPlayer's MappingTrackSelector with its MappedTrackInfo and SelectionOverride
// (ExoPlayer can't be had here). It maps the player's renderers to their track groups, keeps the
// overrides set per renderer and tells the player to select again when they change.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector {

    /** The track groups of each renderer, as last selected. */
    public static final class MappedTrackInfo {

        /** The number of renderers. */
        public final int length;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
            this.length = rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    /** Plays the given tracks of one group through the given factory. */
    public static final class SelectionOverride {

        final TrackSelection.Factory factory;
        final int groupIndex;
        final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    private final Map<Integer, TrackGroupArray> overrideGroups = new HashMap<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();
    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** Takes the player's call to select again. */
    public void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /** Selects one track (or none) for each renderer, whose groups are given in renderer order. */
    public TrackSelectionArray selectTracks(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        TrackSelection[] selections = new TrackSelection[rendererTrackGroups.length];
        for (int renderer = 0; renderer < rendererTrackGroups.length; renderer++) {
            TrackGroupArray groups = rendererTrackGroups[renderer];
            SelectionOverride override = overrides.get(renderer);
            // An override holds only for the very array object it was set with, so an equal new
            // array falls back to selectDefault; ExoPlayer keys overrides by equal groups.
            if (override != null && overrideGroups.get(renderer) == groups) {
                selections[renderer] = override.factory.createTrackSelection(groups.get(override.groupIndex), override.tracks);
            } else if (groups.length > 0) {
                selections[renderer] = selectDefault(groups);
            }
        }
        return new TrackSelectionArray(selections);
    }

    protected abstract TrackSelection selectDefault(TrackGroupArray groups);

    /** Null until the tracks are known. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Keeps one override per renderer, so setting one for other groups drops the earlier one;
     * ExoPlayer keeps an override for each group array of a renderer.
     */
    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrideGroups.put(rendererIndex, groups);
        overrides.put(rendererIndex, override);
        invalidate();
    }

    public void clearSelectionOverrides() {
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
