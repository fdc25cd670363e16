/*
 * Cross-fades ViewPager pages in place: each page is shifted back by its own offset so the pages
 * stack, and its opacity falls linearly with distance from the centre, hiding it at one page away
 * or more.
 */
package net.dradelio.android.views.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		view.setTranslationX(view.getWidth() * -position);

		if (position <= -1.0f) {
			view.setVisibility(View.INVISIBLE);
		} else if (position < 1.0f) {
			view.setVisibility(View.VISIBLE);
			view.setAlpha(1.0f - Math.abs(position));
		} else {
			view.setVisibility(View.INVISIBLE);
			view.setTranslationX(view.getWidth());
		}

		// This second pass decides the final alpha and visibility; for example, position -0.25
		// gives alpha 0.75.
		if ((position <= -1.0f) || (position >= 1.0f)) {
			view.setAlpha(0);
			view.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			view.setVisibility(View.VISIBLE);
			view.setAlpha(1);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setAlpha(1.0f - Math.abs(position));
		}
	}
}
