/*
 * Binds the live-TV activity's layout views into its fields and wires its clickable views to its
 * handler methods, and unbind undoes both. The constructor looks up each view in source by id. A
 * missing id or a wrong view type throws at bind time, and the message carries the quoted field or
 * method name. Clickable views are kept in this object's own fields so that unbind can clear their
 * listeners. Bind once per layout; after unbind the instance is spent.
 */
package net.dradelio.android.activities;

import android.support.design.widget.FloatingActionButton;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.dradelio.android.R;

public class LiveTvActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a second unbind is detected.
   */
  private LiveTvActivity target;

  private View lockedView;

  private View reportBugView;

  /**
   * The settings, left, right, recents and search views have no field on the activity, so these
   * references are the only way unbind can reach them to drop their listeners.
   */
  private View btnSettingsView;

  private View buttonLeftView;

  private View buttonRightView;

  private View btnRecentsView;

  private View btnSearchView;

  /**
   * Lookups run in the order written, and the first required view that is missing stops binding
   * with an exception while the fields set before it stay set.
   */
  public LiveTvActivity_ViewBinding(final LiveTvActivity target, View source) {
    this.target = target;

    View view;
    target.aspectRatioFrameLayout = Utils.findRequiredViewAsType(source, R.id.aspectLayout, "field 'aspectRatioFrameLayout'", AspectRatioFrameLayout.class);
    target.channelInfoRoot = Utils.findRequiredView(source, R.id.channelInfoRoot, "field 'channelInfoRoot'");
    target.channelList = Utils.findRequiredViewAsType(source, R.id.channels, "field 'channelList'", ListView.class);
    target.channelListRoot = Utils.findRequiredView(source, R.id.channel_list_root, "field 'channelListRoot'");
    target.imageChannel = Utils.findRequiredViewAsType(source, R.id.image_channel, "field 'imageChannel'", ImageView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LinearLayout.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loadingProgress, "field 'loadingProgress'", ProgressBar.class);
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loadingMessage, "field 'loadingText'", TextView.class);
    // This view is both a field and a click target, so it is found once as a plain View and then
    // cast, and the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.locked, "field 'lockImage' and method 'onLockClick'");
    target.lockImage = Utils.castView(view, R.id.locked, "field 'lockImage'", ImageView.class);
    lockedView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous debounced click has
    // been handled and the main loop has moved on, so a quick double tap calls onLockClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_bug, "field 'reportBug' and method 'onReportBug'");
    target.reportBug = Utils.castView(view, R.id.report_bug, "field 'reportBug'", FloatingActionButton.class);
    reportBugView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportBug();
      }
    });
    target.surfaceHide = Utils.findRequiredView(source, R.id.surfaceHide, "field 'surfaceHide'");
    target.surfaceHideImage = Utils.findRequiredViewAsType(source, R.id.surfaceHideImage, "field 'surfaceHideImage'", ImageView.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'surfaceView'", SurfaceView.class);
    target.textCategoryTitle = Utils.findRequiredViewAsType(source, R.id.textCategoryTitle, "field 'textCategoryTitle'", TextView.class);
    target.textChannelNumber = Utils.findRequiredViewAsType(source, R.id.textChannelNumber, "field 'textChannelNumber'", TextView.class);
    target.textChannelTitle = Utils.findRequiredViewAsType(source, R.id.textChannelTitle, "field 'textChannelTitle'", TextView.class);
    target.textDebug = Utils.findRequiredViewAsType(source, R.id.debug, "field 'textDebug'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbarLayout, "field 'toolbar'", LinearLayout.class);
    // Only a method is bound here, so the view is kept only in this binding's field.
    view = Utils.findRequiredView(source, R.id.btnSettings, "method 'goToSettings'");
    btnSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLeft, "method 'onClickLeft'");
    buttonLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRight, "method 'onClickRight'");
    buttonRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecents, "method 'onRecentsClick'");
    btnRecentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecentsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'onSearchClick'");
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
  }

  /**
   * unbind may run only once; it must come after the activity is done with its views.
   */
  @Override
  public void unbind() {
    LiveTvActivity target = this.target;
    // The target is cleared before anything else, so any later call trips this check instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields leaves it holding no references into the view tree.
    target.aspectRatioFrameLayout = null;
    target.channelInfoRoot = null;
    target.channelList = null;
    target.channelListRoot = null;
    target.imageChannel = null;
    target.loadingLayout = null;
    target.loadingProgress = null;
    target.loadingText = null;
    target.lockImage = null;
    target.reportBug = null;
    target.surfaceHide = null;
    target.surfaceHideImage = null;
    target.surfaceView = null;
    target.textCategoryTitle = null;
    target.textChannelNumber = null;
    target.textChannelTitle = null;
    target.textDebug = null;
    target.toolbar = null;

    // Each anonymous listener holds the activity as its target, so the listeners are removed to
    // stop the views from calling into it after unbinding.
    lockedView.setOnClickListener(null);
    lockedView = null;
    reportBugView.setOnClickListener(null);
    reportBugView = null;
    btnSettingsView.setOnClickListener(null);
    btnSettingsView = null;
    buttonLeftView.setOnClickListener(null);
    buttonLeftView = null;
    buttonRightView.setOnClickListener(null);
    buttonRightView = null;
    btnRecentsView.setOnClickListener(null);
    btnRecentsView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
