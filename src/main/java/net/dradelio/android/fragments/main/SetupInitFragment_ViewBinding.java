/*
 * Attaches a debounced click listener to view b3 that calls SetupInitFragment.onClick. The
 * fragment has no bound fields, so only that view is kept, in order to detach the listener later.
 * unbind detaches it and throws on a second call, when target is already null.
 */
package net.dradelio.android.fragments.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class SetupInitFragment_ViewBinding implements Unbinder {
  private SetupInitFragment target;

  private View buttonView;

  public SetupInitFragment_ViewBinding(final SetupInitFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id, naming the method that needed it.
    view = Utils.findRequiredView(source, R.id.b3, "method 'onClick'");
    buttonView = view;
    // Debounced, so a quick double tap calls nextStep only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetupInitFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
