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

        target.wheel = butterknife.a.c_2.a(source, R.id.kr, "field 'wheel'", WheelView.class);
        target.message = butterknife.a.c_2.a(source, R.id.fk, "field 'message'", TextView.class);
    }
}
