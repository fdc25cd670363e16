/*
 * Makes a WheelView redraw whenever an image load finishes, fails or is cancelled, so the wheel
 * shows whatever state its images are in.
 */
package net.dradelio.android.views;

import android.graphics.Bitmap;
import android.view.View;

import kankan.wheel.widget.WheelView;

public class WheelRefreshListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

	private final WheelView wheelView;

	public WheelRefreshListener(WheelView wheelView) {
		this.wheelView = wheelView;
	}

	/**
	 * All three callbacks take the same action, so the wheel redraws once per finished request
	 * whatever the outcome.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		this.wheelView.invalidate();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
		this.wheelView.invalidate();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		this.wheelView.invalidate();
	}
}
