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

        target.wheel = butterknife.a.c_2.a(source, R.id.kr, "field 'wheel'", WheelView.class);
        target.message = butterknife.a.c_2.a(source, R.id.fk, "field 'message'", TextView.class);
        target.iconFilter = butterknife.a.c_2.a(source, R.id.e8, "field 'iconFilter'");
        target.iconSort = butterknife.a.c_2.a(source, R.id.ec, "field 'iconSort'");
    }
}
