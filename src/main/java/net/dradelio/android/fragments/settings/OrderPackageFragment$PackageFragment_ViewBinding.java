/*
 * ButterKnife binding for the nested PackageFragment: the constructor assigns the required
 * RecyclerView found by id to listView, and unbind clears the stored target before the field, so a
 * second unbind throws IllegalStateException.
 */
package net.dradelio.android.fragments.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class OrderPackageFragment$PackageFragment_ViewBinding implements Unbinder {
  private OrderPackageFragment.PackageFragment target;

  public OrderPackageFragment$PackageFragment_ViewBinding(
      OrderPackageFragment.PackageFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.duration_list, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OrderPackageFragment.PackageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
