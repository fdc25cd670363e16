/*
 * Connects TubiMovieControllerFragment's @BindView fields to views in an inflated layout and
 * routes clicks on the play button to onPlayClick; ButterKnife.bind in the fragment creates this
 * class. unbind reverses the wiring and can run only once, because a second call finds target null
 * and throws.
 */
package net.dradelio.android.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class TubiMovieControllerFragment_ViewBinding implements Unbinder {
  private TubiMovieControllerFragment target;

  private View playButtonView;

  public TubiMovieControllerFragment_ViewBinding(final TubiMovieControllerFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the layout lacks the id or the view has a
    // different type.
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.i6, "field 'seekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.gp, "field 'playButton' and method 'onPlayClick'");
    target.playButton = Utils.castView(view, R.id.gp, "field 'playButton'", ImageButton.class);
    // The play button view is kept separately so unbind can still remove its listener after the
    // target's fields are cleared.
    playButtonView = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable post from the
    // previous click has run, so a quick double tap toggles play only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    target.seekBarTime = Utils.findRequiredViewAsType(source, R.id.i8, "field 'seekBarTime'", TextView.class);
    target.seekBarDuration = Utils.findRequiredViewAsType(source, R.id.i7, "field 'seekBarDuration'", TextView.class);
    target.castTitle = Utils.findRequiredViewAsType(source, R.id.b_, "field 'castTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TubiMovieControllerFragment target = this.target;
    // A null target means unbind already ran; that second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBar = null;
    target.playButton = null;
    target.seekBarTime = null;
    target.seekBarDuration = null;
    target.castTitle = null;

    // Removing the listener stops a late click from reaching a fragment whose fields are now null.
    playButtonView.setOnClickListener(null);
    playButtonView = null;
  }
}
