/*
 * Binds MainMenuActivity's four view fields and attaches click handlers for the settings, apps,
 * live TV, movies and config views, plus a long-press handler on live TV. It keeps its own
 * reference to each clicked view, so unbind can detach the listeners as well as clear the
 * activity's fields.
 */
package net.dradelio.android.activities.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

/**
 * Wires views and click handlers for MainMenuActivity. Clicks go through DebouncingOnClickListener,
 * which ignores a click arriving right after another.
 */
public class MainMenuActivity_ViewBinding implements Unbinder {
  private MainMenuActivity target;

  /**
   * Held only here; the live TV, movie and config views have no field on the activity, so unbind
   * reaches them through these references.
   */
  private View settingsView;
  private View appsView;
  private View liveTvView;
  private View vodView;
  private View configView;

  public MainMenuActivity_ViewBinding(final MainMenuActivity target, View source) {
    this.target = target;

    target.agentLogo = Utils.findRequiredViewAsType(source, R.id.fj, "field 'agentLogo'", ImageView.class);
    View settings;
    settings = Utils.findRequiredView(source, R.id.ib, "field 'settings' and method 'onSettingsClick'");
    target.settings = settings;
    settingsView = settings;
    settings.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSettingsClick();
      }
    });
    View apps;
    apps = Utils.findRequiredView(source, R.id.ak, "field 'apps' and method 'onAppsClick'");
    target.apps = apps;
    appsView = apps;
    apps.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAppsClick();
      }
    });
    target.debugVersion = Utils.findRequiredViewAsType(source, R.id.ca, "field 'debugVersion'", TextView.class);

    View view;
    // This one view carries both a click handler and a long-click handler.
    view = Utils.findRequiredView(source, R.id.f9, "method 'onLiveTvClick' and method 'onLiveTvLongClick'");
    liveTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLiveTvClick();
      }
    });
    // Long press uses a plain listener rather than the debouncing one, and returns the activity's
    // result so the press can be consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.onLiveTvLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.kq, "method 'onVodClick'");
    vodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onVodClick();
      }
    });
    // Wires id bs to onConfigClick, which opens the app's own settings screen, while the settings
    // view opens the system settings.
    view = Utils.findRequiredView(source, R.id.bs, "method 'onConfigClick'");
    configView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onConfigClick();
      }
    });
  }

  // Clears the bound views and their listeners.
  @Override
  public void unbind() {
    MainMenuActivity target = this.target;
    if (target == null) {
      return;
    }
    // Clearing target first makes a repeated unbind return early.
    this.target = null;

    target.agentLogo = null;
    target.settings = null;
    target.apps = null;
    target.debugVersion = null;

    settingsView.setOnClickListener(null);
    settingsView = null;
    appsView.setOnClickListener(null);
    appsView = null;
    liveTvView.setOnClickListener(null);
    liveTvView.setOnLongClickListener(null);
    liveTvView = null;
    vodView.setOnClickListener(null);
    vodView = null;
    configView.setOnClickListener(null);
    configView = null;
  }
}
