/*
 * Fills NotificationFragment's view fields from its layout and sends clicks on the root view to
 * onClickNotification. The root view is kept in rootView so that unbind can remove the click
 * listener after clearing the fragment's fields; a second unbind throws.
 */
package net.dradelio.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  private View rootView;

  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    View view;
    target.body = Utils.findRequiredViewAsType(source, R.id.g8, "field 'body'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.gc, "field 'title'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.g9, "field 'icon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.gb, "field 'root' and method 'onClickNotification'");
    target.root = view;
    rootView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the first one has been
    // handled, so a quick double tap calls onClickNotification once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickNotification();
      }
    });
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.body = null;
    target.title = null;
    target.icon = null;
    target.root = null;

    // Removing the listener stops the view from keeping a reference to the fragment after
    // unbinding.
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
