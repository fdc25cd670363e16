/*
 * Draws the content-description word in black just below where the drawable actually lands,
 * reusing WordImageButton's paint and word helpers. Unlike WordImageButton, it adds no padding and
 * no width, so the word has to fit inside the button's existing area.
 */
package net.dradelio.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * A floating action button that shows its word, its content description, in dark letters under
 * its art inside the circle (the cast controller's stop button, layout bl).
 */
public class WordFloatingActionButton extends FloatingActionButton {
	private final Paint paint = WordImageButton.wordPaint(this);

	public WordFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Overrides the white colour set by wordPaint.
		paint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Mapping the drawable's bounds through the image matrix gives where the scaled art sits.
		// With no drawable, an empty rect at 0 is used, so the word sits just under the top
		// padding.
		RectF art = getDrawable() == null ? new RectF() : new RectF(getDrawable().getBounds());
		getImageMatrix().mapRect(art);
		// Baseline = top padding + art bottom − ascent. The ascent is negative, so the top of the
		// text touches the bottom of the art.
		canvas.drawText(WordImageButton.word(this), getWidth() / 2f,
				getPaddingTop() + art.bottom - paint.ascent(), paint);
	}
}
