/*
 * ButterKnife binding for LanguageSelectionFragment: the constructor looks up the required
 * ListView by id and type in the inflated view, and unbind nulls it. A second unbind throws
 * IllegalStateException.
 */
package net.dradelio.android.fragments.settings;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class LanguageSelectionFragment_ViewBinding implements Unbinder {
  private LanguageSelectionFragment target;

  public LanguageSelectionFragment_ViewBinding(LanguageSelectionFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.language_list, "field 'list'", ListView.class);
  }

  @Override
  public void unbind() {
    LanguageSelectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
