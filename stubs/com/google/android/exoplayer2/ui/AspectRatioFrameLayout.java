// Stand-in for ExoPlayer's AspectRatioFrameLayout (ExoPlayer can't be had here): a FrameLayout that
// measures itself to the aspect ratio set on it, as the resize mode says.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    /** Shrinks one side so the ratio fits inside the measured area. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Keeps the width; the height follows the ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    /** Keeps the height; the width follows the ratio. */
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    /** Ignores the ratio and fills the measured area. */
    public static final int RESIZE_MODE_FILL = 3;

    private float aspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        // Unlike ExoPlayer's layout, which reads a resize_mode attribute from XML, this stub
        // ignores attrs, so the mode stays RESIZE_MODE_FIT until setResizeMode is called.
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode == RESIZE_MODE_FILL || aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        float viewRatio = (float) width / height;
        if (Math.abs(aspectRatio / viewRatio - 1) <= 0.01f) {
            return;
        }
        if (resizeMode == RESIZE_MODE_FIXED_WIDTH || (resizeMode == RESIZE_MODE_FIT && aspectRatio > viewRatio)) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
