/*
 * Fills the channel fragment's wheel, message, filter-icon and sort-icon fields from the inflated
 * view by id. The wheel and message are type-checked, while the two icons are bound as plain
 * views, and any missing view fails through the library helper. Calling unbind nulls all four
 * fields, and calling it a second time throws.
 */
package net.dradelio.android.remake;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import kankan.wheel.widget.WheelView;

import net.dradelio.android.R;

public class RemakeChannelsFragment_ViewBinding implements Unbinder {
    private RemakeChannelsFragment target;

    public RemakeChannelsFragment_ViewBinding(RemakeChannelsFragment target, View source) {
        this.target = target;

        target.wheel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.kr, "field 'wheel'", WheelView.class);
        target.message = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fk, "field 'message'", TextView.class);
        target.iconFilter = butterknife.internal.Utils.findRequiredView(source, R.id.e8, "field 'iconFilter'");
        target.iconSort = butterknife.internal.Utils.findRequiredView(source, R.id.ec, "field 'iconSort'");
    }

    @Override
    public void unbind() {
        RemakeChannelsFragment target = this.target;
        // The target is cleared before the fields, so a repeated unbind throws instead of running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wheel = null;
        target.message = null;
        target.iconFilter = null;
        target.iconSort = null;
    }
}
