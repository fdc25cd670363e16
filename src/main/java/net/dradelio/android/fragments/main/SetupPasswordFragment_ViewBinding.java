package net.dradelio.android.fragments.main;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import net.dradelio.android.R;

public class SetupPasswordFragment_ViewBinding implements Unbinder {
  private SetupPasswordFragment target;

  private View buttonView;

  public SetupPasswordFragment_ViewBinding(final SetupPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.editPassword = c_2.a(source, R.id.cp, "field 'editPassword'", EditText.class);
    target.editPassword2 = c_2.a(source, R.id.cq, "field 'editPassword2'", EditText.class);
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
