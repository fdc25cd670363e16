/*
 * Binds the two password fields of SetupPasswordFragment and routes clicks on b3 to its onClick,
 * using a debounced listener so a quick double tap submits only once. unbind nulls the fields and
 * detaches the listener; the target check makes a second unbind throw.
 */
package net.dradelio.android.fragments.main;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class SetupPasswordFragment_ViewBinding implements Unbinder {
  private SetupPasswordFragment target;

  private View buttonView;

  public SetupPasswordFragment_ViewBinding(final SetupPasswordFragment target, View source) {
    this.target = target;

    View view;
    // The fields are bound before the listener is set, so onClick never runs while they are still
    // null.
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.cp, "field 'editPassword'", EditText.class);
    target.editPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.cq, "field 'editPasswordConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.b3, "method 'onClick'");
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetupPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPassword = null;
    target.editPasswordConfirm = null;

    // The listener is removed after the fields are nulled, so a late click cannot reach onClick
    // and read null EditTexts.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
