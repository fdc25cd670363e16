/*
 * Animates a ProgressBar from the progress it had when the animation was built to a target value.
 */
package net.dradelio.android.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {

	private ProgressBar progressBar;
	private float startProgress;
	private float targetProgress;

	public ProgressAnimation(ProgressBar progressBar, float targetProgress) {
		this.progressBar = progressBar;
		this.startProgress = progressBar.getProgress();
		this.targetProgress = targetProgress;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		// Linear blend by interpolated time: going from 20 to 80, a time of 0.5 gives 50; the int
		// cast then drops any fraction.
		float value = this.startProgress
				+ (this.targetProgress - this.startProgress) * interpolatedTime;

		this.progressBar.setProgress((int) value);
	}

}
