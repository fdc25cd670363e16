package net.dradelio.android.views;

import android.graphics.Bitmap;
import android.view.View;

import kankan.wheel.widget.WheelView;

/**
 * Each of the three callbacks only invalidates the wheel so it redraws.
 */
public class WheelRefreshListener extends com.b.a.b.f.c_2 {

	private final WheelView wheelView;

	public WheelRefreshListener(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		this.wheelView.invalidate();
	}

	@Override
	public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
		this.wheelView.invalidate();
	}

	@Override
	public void b(String imageUri, View view) {
		this.wheelView.invalidate();
	}
}
