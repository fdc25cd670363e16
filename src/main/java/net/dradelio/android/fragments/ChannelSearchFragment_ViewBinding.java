/*
 * Connects ChannelSearchFragment's bound fields to the views of its inflated layout and releases
 * them again. The constructor throws if any id is missing or names a view of the wrong type;
 * unbind clears the fields and may run only once, since a second call throws.
 */
package net.dradelio.android.fragments;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class ChannelSearchFragment_ViewBinding implements Unbinder {
  private ChannelSearchFragment target;

  public ChannelSearchFragment_ViewBinding(ChannelSearchFragment target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.i2, "field 'gridView'", GridView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.i4, "field 'searchView'", SearchView.class);
    target.searchInCategory = Utils.findRequiredViewAsType(source, R.id.hy, "field 'searchInCategory'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ChannelSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind call throw instead of clearing the
    // fields again.
    this.target = null;

    target.gridView = null;
    target.searchView = null;
    target.searchInCategory = null;
  }
}
