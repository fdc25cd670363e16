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

  /**
   * Each ID must match the fragment's annotations. R.id.gb is bound twice, as the root field and
   * as the click target for onClickNotification.
   */
  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    View view;
    target.body = Utils.a(source, R.id.g8, "field 'body'", TextView.class);
    target.title = Utils.a(source, R.id.gc, "field 'title'", TextView.class);
    target.icon = Utils.a(source, R.id.g9, "field 'icon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.gb, "field 'root' and method 'onClickNotification'");
    target.root = view;
    rootView = view;
    // Butter Knife's debouncing listener ignores rapid repeat clicks, so the link is not opened
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onClickNotification();
      }
    });
  }
}
