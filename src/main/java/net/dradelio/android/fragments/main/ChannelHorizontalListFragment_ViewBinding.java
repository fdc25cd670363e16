/*
 * Wires ChannelHorizontalListFragment's recyclerView and lockImage fields to the inflated layout
 * and sends clicks on the lock image to onLockImageClick. unbind nulls the fields and detaches the
 * listener; a second unbind throws because target is already null.
 */
package net.dradelio.android.fragments.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class ChannelHorizontalListFragment_ViewBinding implements Unbinder {
  private ChannelHorizontalListFragment target;

  private View lockImageView;

  public ChannelHorizontalListFragment_ViewBinding(
      final ChannelHorizontalListFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw, naming the field, if the layout lacks the id or the view has the
    // wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.f3, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fd, "field 'lockImage' and method 'onLockImageClick'");
    target.lockImage = Utils.castView(view, R.id.fd, "field 'lockImage'", ImageView.class);
    // The lock image is also kept in its own field so unbind can remove the listener after the
    // target's fields are nulled.
    lockImageView = view;
    // Debounced, so a double tap on the lock image opens only one password dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockImageClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChannelHorizontalListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.lockImage = null;

    // Detaching the listener stops a late click from calling onLockImageClick on a fragment whose
    // views have been cleared.
    lockImageView.setOnClickListener(null);
    lockImageView = null;
  }
}
