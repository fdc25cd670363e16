/*
 * Reserves one text line in the bottom padding when constructed, widens the measured width so the
 * word fits, and draws the word centred in that reserved strip. wordPaint and word are shared with
 * WordFloatingActionButton, so changing the paint changes both buttons.
 */
package net.dradelio.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button that shows its word, its content description, under its art (the player's
 * buttons, layout b_, and the cast controller's play/pause, layout bm).
 */
public class WordImageButton extends ImageButton {
	private final Paint paint = wordPaint(this);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The extra padding is added once, here. The font spacing is rounded up, so 16.4px adds
		// 17px. A later setPadding call would replace it.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom() + (int) Math.ceil(paint.getFontSpacing()));
	}

	/** White, centred, 12sp. */
	static Paint wordPaint(ImageButton button) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp is converted to pixels with the display metrics, so the text follows the user's
		// font-size setting.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				button.getResources().getDisplayMetrics()));
		return paint;
	}

	static String word(ImageButton button) {
		// A null description gives "", so measureText and drawText never receive null.
		return button.getContentDescription() == null ? "" : button.getContentDescription().toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The needed width is the text width rounded up plus the left and right padding. The
		// larger of this and the art-based width is resolved against the spec, so an EXACTLY spec
		// still decides the width.
		int width = (int) Math.ceil(paint.measureText(word(this))) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(Math.max(width, getMeasuredWidth()), widthMeasureSpec),
				getMeasuredHeight());
	}

	/** The word in the bottom padding, below the art. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the text line inside the bottom padding. With height 100, bottom padding 30 and
		// font spacing 20: top = 70 + (30 − 20) / 2 = 75.
		float top = getHeight() - getPaddingBottom() + (getPaddingBottom() - paint.getFontSpacing()) / 2;
		canvas.drawText(word(this), getWidth() / 2f, top - paint.ascent(), paint);
	}
}
