/*
 * Draws a seek bar track made of stream ranges, laid out in proportion across the span from the
 * first range's start to the last range's end. Left of the current progress, a red base is drawn
 * with the ranges painted green over it. Right of it, the ranges are drawn in a slightly narrower
 * band under a translucent grey background.
 */
package net.dradelio.android.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.daldatro.android.models.stream.StreamRange;

import java.util.Collections;
import java.util.List;

public class SeekBarSegmentDrawable extends Drawable {

	private SeekBar seekBar;

	private Paint progressPaint;
	private Paint backgroundPaint;
	private Paint limitPaint;

	private float totalDuration;
	private long baseTime;

	private List<StreamRange> segments;

	public SeekBarSegmentDrawable(SeekBar seekBar, List<StreamRange> segments) {
		this.seekBar = seekBar;

		// Total duration runs from the first range's start to the last range's end, so the ranges
		// are expected in order; for example, a first range from 1000 and a last range from 5000
		// lasting 2000 give 6000.
		if (segments != null && segments.size() > 0) {
			this.baseTime = segments.get(0).getFrom();
			StreamRange last = segments.get(segments.size() - 1);
			long from = last.getFrom();

			this.totalDuration = last.getDuration() + from - this.baseTime;
		}

		this.segments = segments != null ? segments : Collections.<StreamRange>emptyList();

		this.progressPaint = new Paint();
		this.progressPaint.setColor(Color.GREEN);

		this.limitPaint = new Paint();
		this.limitPaint.setColor(Color.RED);

		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(Color.argb(150, 100, 100, 100));
	}

	@Override
	public void draw(Canvas canvas) {
		int height = canvas.getHeight();
		// Vertical inset of the bar: on a 48-pixel canvas, 48 / 2.4 gives 20, which leaves an
		// 8-pixel band.
		int margin = (int) (height / 2.4f);

		Rect padding = new Rect();
		this.getPadding(padding);

		Rect bounds = this.getBounds();
		int maxWidth = bounds.right - bounds.left - padding.left
				- padding.right;

		boolean shouldClip = true;

		float progressPercent = (float) this.seekBar.getProgress()
				/ this.seekBar.getMax();

		canvas.save();

		// The first clip limits drawing to the part left of the progress position.
		canvas.clipRect(0, margin + padding.top, maxWidth * progressPercent,
				height - padding.bottom - margin);
		canvas.drawRect(padding.left, margin, maxWidth - padding.right, height
				- margin, this.limitPaint);

		for (StreamRange segment : segments) {
			float left = (segment.getFrom() - this.baseTime) / totalDuration
					* maxWidth;

			float endOffset = segment.getEnd() - this.baseTime;
			float right = endOffset / totalDuration * maxWidth;

			canvas.drawRect(left, margin + padding.top, right, height
					- padding.bottom - margin, this.progressPaint);

			// At the first range that ends past the progress, the clip is swapped once for the
			// part right of the progress, 2 pixels thinner at top and bottom, and that range is
			// drawn again so its right part shows.
			if (endOffset / totalDuration > progressPercent && shouldClip) {
				canvas.restore();
				canvas.save();

				canvas.clipRect(maxWidth * progressPercent, margin
						+ padding.top + 2, maxWidth, height - padding.bottom
						- margin - 2);

				shouldClip = false;

				canvas.drawRect(left, margin + padding.top, right, height
						- padding.bottom - margin, this.progressPaint);
			}

		}

		canvas.drawRect(maxWidth * progressPercent, margin + padding.top,
				maxWidth, height - padding.bottom - margin, this.backgroundPaint);

		canvas.restore();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
		this.progressPaint.setAlpha(alpha);
		this.limitPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.progressPaint.setColorFilter(cf);
		this.limitPaint.setColorFilter(cf);
	}
}
