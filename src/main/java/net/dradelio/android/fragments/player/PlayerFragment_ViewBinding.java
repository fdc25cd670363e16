/*
 * Looks up the base player fragment's views by id in the inflated layout and assigns them to its
 * fields. Clicks on the surface, play, backward, forward and cast views are routed to
 * onSurfaceClick, togglePlay, seekBack, seekForward and onCast. Views that carry a listener are
 * also kept in private fields so unbind can detach them. unbind drops the target first, then
 * clears every bound field and listener, and a second call throws.
 */
package net.dradelio.android.fragments.player;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.dradelio.android.R;

public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value means the bindings are already
   * cleared.
   */
  private PlayerFragment target;

  private View viewSurfaceView;

  private View viewButtonPlay;

  private View viewButtonBackward;

  private View viewButtonForward;

  private View viewButtonMemoCast;

  /**
   * Each lookup throws an exception naming the field if its id is missing from the layout or has
   * the wrong view type.
   */
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.hh, "field 'frameLayout'", AspectRatioFrameLayout.class);
    // Views with a click method are found untyped, cast for the field, and kept so unbind can
    // remove their listener.
    view = Utils.findRequiredView(source, R.id.j8, "field 'surfaceView' and method 'onSurfaceClick'");
    target.surfaceView = Utils.castView(view, R.id.j8, "field 'surfaceView'", SurfaceView.class);
    viewSurfaceView = view;
    // ButterKnife's debouncing listener ignores a click that comes too soon after another, then
    // calls the fragment method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSurfaceClick();
      }
    });
    target.controlRoot = Utils.findRequiredViewAsType(source, R.id.c1, "field 'controlRoot'", LinearLayout.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.i6, "field 'seekbar'", SeekBar.class);
    target.seekBarTime = Utils.findRequiredViewAsType(source, R.id.i8, "field 'seekBarTime'", TextView.class);
    target.seekBarDuration = Utils.findRequiredViewAsType(source, R.id.i7, "field 'seekBarDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bz, "field 'buttonPlay' and method 'togglePlay'");
    target.buttonPlay = Utils.castView(view, R.id.bz, "field 'buttonPlay'", ImageButton.class);
    viewButtonPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.togglePlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.bw, "field 'buttonBackward' and method 'seekBack'");
    target.buttonBackward = Utils.castView(view, R.id.bw, "field 'buttonBackward'", ImageButton.class);
    viewButtonBackward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seekBack();
      }
    });
    // Rewind and fast-forward are bound as fields only and get no click listener here.
    target.buttonRewind = Utils.findRequiredViewAsType(source, R.id.c0, "field 'buttonRewind'", ImageButton.class);
    target.buttonFastForward = Utils.findRequiredViewAsType(source, R.id.bx, "field 'buttonFastForward'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.by, "field 'buttonForward' and method 'seekForward'");
    target.buttonForward = Utils.castView(view, R.id.by, "field 'buttonForward'", ImageButton.class);
    viewButtonForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seekForward();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.h3, "field 'progressBar'", ProgressBar.class);
    // Bound as a plain View, with no cast.
    target.controls = Utils.findRequiredView(source, R.id.gs, "field 'controls'");
    view = Utils.findRequiredView(source, R.id.b2, "field 'buttonMemoCast' and method 'onCast'");
    target.buttonMemoCast = Utils.castView(view, R.id.b2, "field 'buttonMemoCast'", ImageButton.class);
    viewButtonMemoCast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCast();
      }
    });
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any repeated call fail at the check above.
    this.target = null;

    target.frameLayout = null;
    target.surfaceView = null;
    target.controlRoot = null;
    target.seekbar = null;
    target.seekBarTime = null;
    target.seekBarDuration = null;
    target.buttonPlay = null;
    target.buttonBackward = null;
    target.buttonRewind = null;
    target.buttonFastForward = null;
    target.buttonForward = null;
    target.progressBar = null;
    target.controls = null;
    target.buttonMemoCast = null;

    // The listeners are removed from the kept views so they no longer reference the fragment.
    viewSurfaceView.setOnClickListener(null);
    viewSurfaceView = null;
    viewButtonPlay.setOnClickListener(null);
    viewButtonPlay = null;
    viewButtonBackward.setOnClickListener(null);
    viewButtonBackward = null;
    viewButtonForward.setOnClickListener(null);
    viewButtonForward = null;
    viewButtonMemoCast.setOnClickListener(null);
    viewButtonMemoCast = null;
  }
}
