package net.dradelio.android.fragments.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import net.dradelio.android.R;

public class ChannelHorizontalListFragment_ViewBinding implements Unbinder {
  private ChannelHorizontalListFragment target;

  private View lockImageView;

  public ChannelHorizontalListFragment_ViewBinding(
      final ChannelHorizontalListFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = c_2.a(source, R.id.f3, "field 'recyclerView'", RecyclerView.class);
    view = c_2.a(source, R.id.fd, "field 'lockImage' and method 'onLockImageClick'");
    target.lockImage = c_2.b(view, R.id.fd, "field 'lockImage'", ImageView.class);
    lockImageView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onLockImageClick();
      }
    });
  }
}
