/*
 * Shows pages that the user cannot change by swiping or with the left and right directional keys,
 * so only code can change the current page. At construction it swaps the pager's private scroller
 * for one whose page animations always run for 350 milliseconds, whatever duration the pager asks
 * for.
 */
package net.dradelio.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context) {
		super(context);
		initScroller();
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	/**
	 * Replaces the pager's internal scroller through reflection; if the field lookup or assignment
	 * throws, the stack trace is printed and the default scroller stays in place.
	 */
	private void initScroller() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");

			scroller.setAccessible(true);
			scroller.set(this, new FixedSpeedScroller(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
			return false;
		else
			return super.dispatchKeyEvent(event);
	}

	public class FixedSpeedScroller extends Scroller {

		FixedSpeedScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, 350);
		}
	}

}
