/*
 * ButterKnife binding for OrderPackageFragment: the constructor finds the view pager, tab layout
 * and progress bar by id in the inflated view, each required and checked against its type, and
 * unbind nulls all three fields. The stored target is cleared first, so a second unbind throws
 * IllegalStateException instead of silently succeeding.
 */
package net.dradelio.android.fragments.settings;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class OrderPackageFragment_ViewBinding implements Unbinder {
  private OrderPackageFragment target;

  public OrderPackageFragment_ViewBinding(OrderPackageFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.pagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pager_tab_strip, "field 'pagerTabStrip'", TabLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OrderPackageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.pagerTabStrip = null;
    target.progressBar = null;
  }
}
