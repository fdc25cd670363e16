/*
 * Connects AppListActivity's gridView field to the view with id aj and releases it again in
 * unbind.
 */
package net.dradelio.android.activities.main;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class AppListActivity_ViewBinding implements Unbinder {
  private AppListActivity target;

  public AppListActivity_ViewBinding(AppListActivity target, View source) {
    this.target = target;

    // The description string names the field in the error reported when the required view is
    // absent.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.aj, "field 'gridView'", GridView.class);
  }

  // Clears the bound views.
  @Override
  public void unbind() {
    AppListActivity target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target first makes a repeated unbind return early.
    this.target = null;

    target.gridView = null;
  }
}
