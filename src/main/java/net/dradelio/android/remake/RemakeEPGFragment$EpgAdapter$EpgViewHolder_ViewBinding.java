/*
 * Connects the five views of a programme row to the row's holder by id, and clears them again. The
 * constructor must run before the holder's bind method uses title, progress, time, description or
 * reminder. unbind releases those references and may be called only once.
 */
package net.dradelio.android.remake;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class RemakeEPGFragment$EpgAdapter$EpgViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept until unbind so that its fields can be cleared. Null after that, which marks the bindings
   * as released.
   */
  private RemakeEPGFragment.EpgAdapter.EpgViewHolder target;

  public RemakeEPGFragment$EpgAdapter$EpgViewHolder_ViewBinding(
      RemakeEPGFragment.EpgAdapter.EpgViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if source lacks the id or the view has another type. A
    // layout without one of these views therefore fails here and not on first bind.
    target.title = Utils.findRequiredViewAsType(source, R.id.h2, "field 'title'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.gx, "field 'progress'", ProgressBar.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.h1, "field 'time'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.gv, "field 'description'", TextView.class);
    target.reminder = Utils.findRequiredViewAsType(source, R.id.gy, "field 'reminder'", ImageView.class);
  }

  @Override
  public void unbind() {
    RemakeEPGFragment.EpgAdapter.EpgViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.progress = null;
    target.time = null;
    target.description = null;
    target.reminder = null;
  }
}
