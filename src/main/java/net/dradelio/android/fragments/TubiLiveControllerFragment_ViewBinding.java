/*
 * Assigns TubiLiveControllerFragment's four view fields from the inflated layout and clears them
 * in unbind. Each lookup throws if the id is missing or the view has another type. After one
 * unbind the target is null, so a second call throws.
 */
package net.dradelio.android.fragments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class TubiLiveControllerFragment_ViewBinding implements Unbinder {
  private TubiLiveControllerFragment target;

  public TubiLiveControllerFragment_ViewBinding(TubiLiveControllerFragment target, View source) {
    this.target = target;

    target.categoryName = Utils.findRequiredViewAsType(source, R.id.bb, "field 'categoryName'", TextView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.cj, "field 'deviceName'", TextView.class);
    target.channelList = Utils.findRequiredViewAsType(source, R.id.bm, "field 'channelList'", ListView.class);
    target.stop = Utils.findRequiredViewAsType(source, R.id.s, "field 'stop'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    TubiLiveControllerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views that belong to a layout it no
    // longer uses.
    target.categoryName = null;
    target.deviceName = null;
    target.channelList = null;
    target.stop = null;
  }
}
