/*
 * Finds the day row's label and selection marker by id and assigns them to the day holder, then
 * clears both on unbind. A second unbind throws IllegalStateException.
 */
package net.dradelio.android.remake;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class RemakeEPGFragment$EpgDayAdapter$EpgViewHolder_ViewBinding implements Unbinder {
  private RemakeEPGFragment.EpgDayAdapter.EpgViewHolder target;

  public RemakeEPGFragment$EpgDayAdapter$EpgViewHolder_ViewBinding(
      RemakeEPGFragment.EpgDayAdapter.EpgViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.c9, "field 'textView'", TextView.class);
    // Bound as a plain View because the day adapter only toggles its visibility.
    target.selected = Utils.findRequiredView(source, R.id.kd, "field 'selected'");
  }

  @Override
  public void unbind() {
    RemakeEPGFragment.EpgDayAdapter.EpgViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.selected = null;
  }
}
