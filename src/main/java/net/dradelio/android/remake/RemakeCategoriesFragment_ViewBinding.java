/*
 * Fills the category fragment's wheel and message fields from the inflated view by id, and fails
 * through the library helper if either view is missing or has the wrong type. Calling unbind nulls
 * both fields, and calling it a second time throws.
 */
package net.dradelio.android.remake;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import kankan.wheel.widget.WheelView;

import net.dradelio.android.R;

public class RemakeCategoriesFragment_ViewBinding implements Unbinder {
    private RemakeCategoriesFragment target;

    public RemakeCategoriesFragment_ViewBinding(RemakeCategoriesFragment target, View source) {
        this.target = target;

        target.wheel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.kr, "field 'wheel'", WheelView.class);
        target.message = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fk, "field 'message'", TextView.class);
    }

    @Override
    public void unbind() {
        RemakeCategoriesFragment target = this.target;
        // The target is cleared first, so a second unbind is detected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wheel = null;
        target.message = null;
    }
}
