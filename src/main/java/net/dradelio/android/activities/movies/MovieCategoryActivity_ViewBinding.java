/*
 * Attaches the breadcrumb text view and the search field of MovieCategoryActivity. The constructor
 * looks up both required views by id and assigns them to the activity's fields. unbind sets them
 * to null and throws if called a second time.
 */
package net.dradelio.android.activities.movies;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class MovieCategoryActivity_ViewBinding implements Unbinder {
  private MovieCategoryActivity target;

  public MovieCategoryActivity_ViewBinding(MovieCategoryActivity target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.gn, "field 'textView'", TextView.class);
    target.searchMovie = Utils.findRequiredViewAsType(source, R.id.i0, "field 'searchMovie'", EditText.class);
  }

  @Override
  public void unbind() {
    MovieCategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.searchMovie = null;
  }
}
