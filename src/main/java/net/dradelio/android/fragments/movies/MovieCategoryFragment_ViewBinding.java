/*
 * Connects MovieCategoryFragment's three bound fields to views in its inflated layout and clears
 * them again on unbind.
 */
package net.dradelio.android.fragments.movies;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class MovieCategoryFragment_ViewBinding implements Unbinder {
    private MovieCategoryFragment target;

    public MovieCategoryFragment_ViewBinding(MovieCategoryFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent from the layout or the view has a
        // different type.
        target.gridView = Utils.findRequiredViewAsType(source, R.id.e1, "field 'gridView'", GridView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.h3, "field 'progressBar'", ProgressBar.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.fk, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        MovieCategoryFragment target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gridView = null;
        target.progressBar = null;
        target.message = null;
    }
}
