/*
 * Connects one view from the layout to the fragment's onDurationClick, on top of the parent
 * class's bindings. It uses a click listener that ignores rapid repeated clicks. unbind removes
 * that listener and then clears the parent's bindings.
 */
package net.dradelio.android.fragments.player;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.android.R;

public class TimeshiftPlayerFragment_ViewBinding extends PlayerFragment_ViewBinding {
    private TimeshiftPlayerFragment target;

    private View durationView;

    public TimeshiftPlayerFragment_ViewBinding(final TimeshiftPlayerFragment target,
                                               View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.i7, "method 'onDurationClick'");
        durationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDurationClick();
            }
        });
    }

    @Override
    public void unbind() {
        TimeshiftPlayerFragment target = this.target;
        // A second unbind call throws, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        durationView.setOnClickListener(null);
        durationView = null;

        super.unbind();
    }
}
