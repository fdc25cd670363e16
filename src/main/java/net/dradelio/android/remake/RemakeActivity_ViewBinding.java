/*
 * Connects the activity's view fields to its layout: the constructor looks up each required view
 * by id inside the given source view and assigns it to the matching field of the activity, and
 * unbinding only drops this object's link to the activity.
 */
package net.dradelio.android.remake;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import net.dradelio.android.R;

public class RemakeActivity_ViewBinding implements Unbinder {
    private RemakeActivity target;

    /**
     * Each lookup carries the field's name in its message, so a missing view, or one of the wrong
     * type, reports which field could not be bound; the ids match the BindView annotations on the
     * activity.
     */
    public RemakeActivity_ViewBinding(RemakeActivity target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.a9, "field 'root'", FrameLayout.class);
        target.surfaceView = Utils.findRequiredViewAsType(source, R.id.j8, "field 'surfaceView'", SurfaceView.class);
        target.aspectRatioFrameLayout = Utils.findRequiredViewAsType(source, R.id.al, "field 'aspectRatioFrameLayout'", AspectRatioFrameLayout.class);
        target.sideFragment = Utils.findRequiredView(source, R.id.ih, "field 'sideFragment'");
        target.selectedChannelRoot = Utils.findRequiredView(source, R.id.ia, "field 'selectedChannelRoot'");
        target.selectedChannelNumber = Utils.findRequiredViewAsType(source, R.id.ji, "field 'selectedChannelNumber'", TextView.class);
        target.selectedChannelName = Utils.findRequiredViewAsType(source, R.id.jh, "field 'selectedChannelName'", TextView.class);
        target.textHours = Utils.findRequiredViewAsType(source, R.id.jl, "field 'textHours'", TextView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.jj, "field 'textDate'", TextView.class);
        target.iconHD = Utils.findRequiredViewAsType(source, R.id.ea, "field 'iconHD'", ImageView.class);
        target.uiRoot = Utils.findRequiredView(source, R.id.kc, "field 'uiRoot'");
    }

    @Override
    public void unbind() {
        // The activity's view fields stay set; only this binder's reference is cleared.
        target = null;
    }

}
