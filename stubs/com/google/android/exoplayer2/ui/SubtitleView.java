// Stand-in for ExoPlayer's SubtitleView (ExoPlayer can't be had here): shows the text of the cues it
// is given at the bottom of its area, in the caption style and size set on it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;

public class SubtitleView extends TextView implements TextRenderer.Output {

    private CaptionStyleCompat style;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setStyle(new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, Typeface.DEFAULT));
    }

    /** Shows the cues' text, one under the other; an empty list clears it. */
    @Override
    public void onCues(List<Cue> cues) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Each cue's line and position are ignored, so every cue sits at the bottom centre. A null
        // list throws here, whereas ExoPlayer's SubtitleView draws nothing for null.
        for (Cue cue : cues) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(cue.text);
        }
        if (text.length() > 0) {
            text.setSpan(new BackgroundColorSpan(style.backgroundColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    public void setFixedTextSize(int unit, float size) {
        setTextSize(unit, size);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        setTextColor(style.foregroundColor);
        setBackgroundColor(style.windowColor);
        setTypeface(style.typeface);
        if (style.edgeType == CaptionStyleCompat.EDGE_TYPE_OUTLINE) {
            setShadowLayer(4, 0, 0, style.edgeColor);
        } else if (style.edgeType == CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW) {
            setShadowLayer(4, 2, 2, style.edgeColor);
        } else {
            // Raised and depressed edge types get no edge here; ExoPlayer paints them.
            setShadowLayer(0, 0, 0, 0);
        }
    }
}
