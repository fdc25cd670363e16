package net.dradelio.android.fragments.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import net.dradelio.android.R;

public class SetupInitFragment_ViewBinding implements Unbinder {
  private SetupInitFragment target;

  private View buttonView;

  public SetupInitFragment_ViewBinding(final SetupInitFragment target, View source) {
    this.target = target;

    View view;
    view = c_2.a(source, R.id.b3, "method 'onClick'");
    buttonView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onClick();
      }
    });
  }
}
