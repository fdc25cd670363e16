/*
 * Binds the views of a MovieDetailActivity layout to that activity's fields and wires three
 * buttons to its play methods. The constructor resolves each view from the source root by resource
 * id and stores it on the target. unbind later nulls those same fields and detaches the click
 * listeners. One instance serves one constructor call and one successful unbind.
 */
package net.dradelio.android.activities.movies;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.dradelio.android.R;

public class MovieDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private MovieDetailActivity target;

  /**
   * Kept, like the two fields after it, only so unbind can remove the click listener attached to
   * it.
   */
  private View buttonPlayView;

  private View buttonPlayP2pView;

  private View buttonPlayTrailerView;

  /**
   * The findRequiredView lookups fail when an id is missing from source, and the typed lookups
   * also fail when the view has another type, so the layout must contain every id used here.
   */
  public MovieDetailActivity_ViewBinding(final MovieDetailActivity target, View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.a7, "field 'root'", FrameLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.hr, "field 'scrollView'", ScrollView.class);
        // Buttons take two steps, a plain lookup then a cast, because the untyped View is needed
        // both for the listener and for unbind.
        view = Utils.findRequiredView(source, R.id.gp, "field 'buttonPlay' and method 'playStream'");
        target.buttonPlay = Utils.castView(view, R.id.gp, "field 'buttonPlay'", Button.class);
        buttonPlayView = view;
        // DebouncingOnClickListener filters rapid repeated taps, so a quick double tap should
        // reach playStream once.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.playStream();
          }
        });
        view = Utils.findRequiredView(source, R.id.gq, "field 'buttonPlayP2p' and method 'playStreamP2p'");
        target.buttonPlayP2p = Utils.castView(view, R.id.gq, "field 'buttonPlayP2p'", Button.class);
        buttonPlayP2pView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.playStreamP2p();
          }
        });
        view = Utils.findRequiredView(source, R.id.gr, "field 'buttonPlayTrailer' and method 'playTrailer'");
        target.buttonPlayTrailer = Utils.castView(view, R.id.gr, "field 'buttonPlayTrailer'", Button.class);
        buttonPlayTrailerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.playTrailer();
          }
        });
        target.trailer = Utils.findRequiredViewAsType(source, R.id.k3, "field 'trailer'", AspectRatioFrameLayout.class);
        target.movieThumbnail = Utils.findRequiredViewAsType(source, R.id.fw, "field 'movieThumbnail'", ImageView.class);
        target.movieRoot = Utils.findRequiredViewAsType(source, R.id.fu, "field 'movieRoot'", LinearLayout.class);
        target.movieTitle = Utils.findRequiredViewAsType(source, R.id.fx, "field 'movieTitle'", TextView.class);
        target.movieYear = Utils.findRequiredViewAsType(source, R.id.fz, "field 'movieYear'", TextView.class);
        target.movieGenre = Utils.findRequiredViewAsType(source, R.id.fq, "field 'movieGenre'", TextView.class);
        target.movieLength = Utils.findRequiredViewAsType(source, R.id.fr, "field 'movieLength'", TextView.class);
        target.movieRating = Utils.findRequiredViewAsType(source, R.id.ft, "field 'movieRating'", TextView.class);
        target.movieWriters = Utils.findRequiredViewAsType(source, R.id.fy, "field 'movieWriters'", TextView.class);
        target.movieActors = Utils.findRequiredViewAsType(source, R.id.fn, "field 'movieActors'", TextView.class);
        target.movieCountry = Utils.findRequiredViewAsType(source, R.id.fp, "field 'movieCountry'", TextView.class);
        target.movieAwards = Utils.findRequiredViewAsType(source, R.id.fo, "field 'movieAwards'", TextView.class);
        target.moviePlot = Utils.findRequiredViewAsType(source, R.id.fs, "field 'moviePlot'", TextView.class);
        target.movieSubtitles = Utils.findRequiredViewAsType(source, R.id.fv, "field 'movieSubtitles'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.h4, "field 'progressBar'", ProgressBar.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.fk, "field 'message'", TextView.class);
        
        // roots groups two views: the one with id hr, which is also bound to scrollView above, and
        // the one with id k4.
        target.roots = Utils.listOf(new View[]{Utils.findRequiredView(source, R.id.hr, "field 'roots'"), Utils.findRequiredView(source, R.id.k4, "field 'roots'")});
  }

  @Override
  public void unbind() {
    MovieDetailActivity target = this.target;
    // Checking and clearing the field before anything else makes a second unbind throw instead of
    // touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a field added there needs a
    // matching line here.
    target.root = null;
    target.scrollView = null;
    target.buttonPlay = null;
    target.buttonPlayP2p = null;
    target.buttonPlayTrailer = null;
    target.trailer = null;
    target.movieThumbnail = null;
    target.movieRoot = null;
    target.movieTitle = null;
    target.movieYear = null;
    target.movieGenre = null;
    target.movieLength = null;
    target.movieRating = null;
    target.movieWriters = null;
    target.movieActors = null;
    target.movieCountry = null;
    target.movieAwards = null;
    target.moviePlot = null;
    target.movieSubtitles = null;
    target.progressBar = null;
    target.message = null;
    target.roots = null;

    // The anonymous listeners capture the target, so leaving them attached would keep the activity
    // reachable from these views.
    buttonPlayView.setOnClickListener(null);
    buttonPlayView = null;
    buttonPlayP2pView.setOnClickListener(null);
    buttonPlayP2pView = null;
    buttonPlayTrailerView.setOnClickListener(null);
    buttonPlayTrailerView = null;
  }
}
