/*
 * Looks up the ViewPager and TabLayout in the inflated layout and assigns them to
 * LiveTvCategoriesFragment's fields, throwing if either id is missing or has the wrong type.
 * unbind clears both fields and throws if called a second time. No click listener is wired, so no
 * view reference is kept.
 */
package net.dradelio.android.fragments.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class LiveTvCategoriesFragment_ViewBinding implements Unbinder {
  private LiveTvCategoriesFragment target;

  public LiveTvCategoriesFragment_ViewBinding(LiveTvCategoriesFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ko, "field 'viewPager'", ViewPager.class);
    target.pagerTabStrip = Utils.findRequiredViewAsType(source, R.id.gh, "field 'pagerTabStrip'", TabLayout.class);
  }

  @Override
  public void unbind() {
    LiveTvCategoriesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.pagerTabStrip = null;
  }
}
