/*
 * Binds the fragment's nine view fields by id and clears them on unbind: the headings, both lists,
 * the loading and empty-state views, and the content root. ButterKnife.bind in onCreateView runs
 * this constructor, so every field is set before onViewCreated reads them. After unbind, the
 * fragment's callbacks that test recycler or progressBar for null treat the view as gone.
 */
package net.dradelio.android.remake;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class RemakeEPGFragment_ViewBinding implements Unbinder {
  private RemakeEPGFragment target;

  public RemakeEPGFragment_ViewBinding(RemakeEPGFragment target, View source) {
    this.target = target;

    target.epgTitle = Utils.findRequiredViewAsType(source, R.id.d4, "field 'epgTitle'", TextView.class);
    target.epgDate = Utils.findRequiredViewAsType(source, R.id.cz, "field 'epgDate'", TextView.class);
    target.epgTime = Utils.findRequiredViewAsType(source, R.id.d3, "field 'epgTime'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.d0, "field 'recycler'", RecyclerView.class);
    target.recyclerProgramme = Utils.findRequiredViewAsType(source, R.id.d1, "field 'recyclerProgramme'", RecyclerView.class);
    // progressBar and epgRoot are bound as plain Views because the fragment only changes their
    // visibility.
    target.progressBar = Utils.findRequiredView(source, R.id.h4, "field 'progressBar'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.h8, "field 'progress'", ProgressBar.class);
    target.listEmpty = Utils.findRequiredViewAsType(source, R.id.f6, "field 'listEmpty'", TextView.class);
    target.epgRoot = Utils.findRequiredView(source, R.id.d2, "field 'epgRoot'");
  }

  @Override
  public void unbind() {
    RemakeEPGFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a later unbind throw instead of clearing the fields twice.
    this.target = null;

    target.epgTitle = null;
    target.epgDate = null;
    target.epgTime = null;
    target.recycler = null;
    target.recyclerProgramme = null;
    target.progressBar = null;
    target.progress = null;
    target.listEmpty = null;
    target.epgRoot = null;
  }
}
