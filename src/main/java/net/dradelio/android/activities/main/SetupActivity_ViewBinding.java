/*
 * Wires the pager view of SetupActivity: the constructor looks up the required view by id and
 * assigns it to the activity's field, and unbind clears that field and throws on a second call.
 */
package net.dradelio.android.activities.main;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class SetupActivity_ViewBinding implements Unbinder {
  private SetupActivity target;

  public SetupActivity_ViewBinding(SetupActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ko, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    SetupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
