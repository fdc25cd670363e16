/*
 * Connects a HeaderListFragment to its inflated view. The constructor finds the required list
 * view, stores it in the fragment's headerList field and passes each item click on to onItemClick
 * as the clicked position; unbind undoes all of this once, clearing the field and the click
 * listener.
 */
package net.dradelio.android.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class SettingsActivity$HeaderListFragment_ViewBinding implements Unbinder {
  private SettingsActivity.HeaderListFragment target;

  private View headerListView;

  public SettingsActivity$HeaderListFragment_ViewBinding(final SettingsActivity.HeaderListFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.e2, "field 'headerList' and method 'onItemClick'");
    target.headerList = Utils.castView(view, R.id.e2, "field 'headerList'", ListView.class);
    headerListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity.HeaderListFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerList = null;

    ((AdapterView<?>) headerListView).setOnItemClickListener(null);
    headerListView = null;
  }
}
