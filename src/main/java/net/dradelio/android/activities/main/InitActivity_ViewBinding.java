/*
 * Fills InitActivity's textLoading and progressBar fields from the layout on bind, and nulls both
 * on unbind.
 */
package net.dradelio.android.activities.main;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class InitActivity_ViewBinding implements Unbinder {
  private InitActivity target;

  public InitActivity_ViewBinding(InitActivity target, View source) {
    this.target = target;

    // The description strings name each field in the error reported when its required view is
    // absent.
    target.textLoading = Utils.findRequiredViewAsType(source, R.id.jo, "field 'textLoading'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.h4, "field 'progressBar'", ProgressBar.class);
  }

  // Clears the bound views.
  @Override
  public void unbind() {
    InitActivity target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target first makes a repeated unbind return early.
    this.target = null;

    target.textLoading = null;
    target.progressBar = null;
  }
}
