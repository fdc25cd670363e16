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

        target.gridView = Utils.a(source, R.id.e1, "field 'gridView'", GridView.class);
        target.progressBar = Utils.a(source, R.id.h3, "field 'progressBar'", ProgressBar.class);
        target.message = Utils.a(source, R.id.fk, "field 'message'", TextView.class);
    }
}
