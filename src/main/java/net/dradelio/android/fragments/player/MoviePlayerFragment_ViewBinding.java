/*
 * Binds the subtitle view, subtitle selector and subtitle settings button of a movie player
 * fragment on top of the base player bindings. It also routes clicks on the settings button to the
 * fragment's subtitleSettings method. The constructor fills the base fields first through super,
 * and unbind clears this class's fields before handing off to the base unbind.
 */
package net.dradelio.android.fragments.player;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SubtitleView;

import net.dradelio.android.R;

public class MoviePlayerFragment_ViewBinding extends PlayerFragment_ViewBinding {
  private MoviePlayerFragment target;

  private View viewSubtitleSettings;

  public MoviePlayerFragment_ViewBinding(final MoviePlayerFragment target, View source) {
    // The base constructor runs first, so the frame, seekbar and transport buttons are already
    // bound when the subtitle lookups begin.
    super(target, source);

    this.target = target;

    View view;
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.j5, "field 'subtitleView'", SubtitleView.class);
    target.subtitleSelector = Utils.findRequiredViewAsType(source, R.id.j0, "field 'subtitleSelector'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.iz, "field 'subtitleSettings' and method 'subtitleSettings'");
    target.subtitleSettings = Utils.castView(view, R.id.iz, "field 'subtitleSettings'", ImageButton.class);
    viewSubtitleSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.subtitleSettings();
      }
    });
  }

  @Override
  public void unbind() {
    MoviePlayerFragment target = this.target;
    // A second unbind fails here, before the base unbind is ever reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitleView = null;
    target.subtitleSelector = null;
    target.subtitleSettings = null;

    viewSubtitleSettings.setOnClickListener(null);
    viewSubtitleSettings = null;

    super.unbind();
  }
}
