package net.dradelio.android.fragments.main;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.c_2;

import net.dradelio.android.R;

public class LiveTvCategoriesFragment_ViewBinding implements Unbinder {
  private LiveTvCategoriesFragment target;

  public LiveTvCategoriesFragment_ViewBinding(LiveTvCategoriesFragment target, View source) {
    this.target = target;

    target.viewPager = c_2.a(source, R.id.ko, "field 'viewPager'", ViewPager.class);
    target.pagerTabStrip = c_2.a(source, R.id.gh, "field 'pagerTabStrip'", TabLayout.class);
  }
}
