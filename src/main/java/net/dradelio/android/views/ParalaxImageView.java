/*
 * Feeds a parallax image view with scroll progress taken from a given ScrollView instead of from
 * its own screen position. The ScrollView's tree observer reports scroll changes, which store the
 * scroll offset, and global layouts, which refresh the content and screen heights;
 * getLocationOnScreen then turns these stored values into a vertical value.
 */
package net.dradelio.android.views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.fmsirvent.ParallaxEverywhere.PEWImageView;

public class ParalaxImageView extends PEWImageView implements
		ViewTreeObserver.OnGlobalLayoutListener,
		ViewTreeObserver.OnScrollChangedListener {

	private ViewTreeObserver observer = null;
	private ScrollView scrollView = null;
	private float scrollOffset;
	private int contentHeight;
	private int screenHeight;

	public ParalaxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParalaxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor wires up the scroll and layout listeners; the first child's height is
	 * read here and read again on each global layout.
	 */
	public ParalaxImageView(Context context, ScrollView scrollView) {
		super(context);
		this.scrollView = scrollView;
		this.observer = scrollView.getViewTreeObserver();
		this.contentHeight = scrollView.getChildAt(0).getHeight();

		this.observer.addOnScrollChangedListener(this);
		this.observer.addOnGlobalLayoutListener(this);
	}

	@Override
	public void getLocationOnScreen(int[] location) {
		// Reports the scroll progress as a vertical offset from -50 to 50 for the parallax effect
		location[1] = (int) (100 * (this.scrollOffset / (this.contentHeight - this.screenHeight))) - 50;
	}

	/**
	 * Hands out the stored observer while it is still alive, and otherwise this view's own
	 * observer.
	 */
	@Override
	public ViewTreeObserver getViewTreeObserver() {
		return observer != null && observer.isAlive() ? observer : super
				.getViewTreeObserver();
	}

	@Override
	public void onGlobalLayout() {
		this.contentHeight = this.scrollView.getChildAt(0).getHeight();

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);

		// Uses the full display height, not the ScrollView's height, as the visible span.
		this.screenHeight = size.y;
	}

	@Override
	public void onScrollChanged() {
		this.scrollOffset = this.scrollView.getScrollY();
	}

	public void setObserver(ViewTreeObserver observer) {
		this.observer = observer;
	}

}
