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

    // Each ID here must match the one on the field's @BindView in TubiLiveControllerFragment.
    target.categoryName = Utils.a(source, R.id.bb, "field 'categoryName'", TextView.class);
    target.deviceName = Utils.a(source, R.id.cj, "field 'deviceName'", TextView.class);
    target.channelList = Utils.a(source, R.id.bm, "field 'channelList'", ListView.class);
    target.stop = Utils.a(source, R.id.s, "field 'stop'", FloatingActionButton.class);
  }
}
