/*
 * Builds a subtitle row by inflating a layout into itself, then forwards text, color, size and
 * image setters to the left text, right text and divider views found once in the constructor.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class ColorSubtitleView extends ColorDivisionView {
    private ImageView divider;

    public interface TailClickListener {
    }

    public ColorSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated children to this view, so the findViewById lookups
        // below must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.color_subtitle_view, this, true);
        // leftText and rightText are not declared here, so this constructor fills fields inherited
        // from ColorDivisionView.
        this.leftText = (TextView) findViewById(R.id.leftText);
        this.rightText = (TextView) findViewById(R.id.rightText);
        this.divider = (ImageView) findViewById(R.id.divider);
    }

    public void setMessage(int resourceId) {
        leftText.setText(resourceId);
    }

    public void setMessage(String resourceStr) {
        leftText.setText(resourceStr);
    }

    public void setTailMessage(String tailStr) {
        rightText.setText(tailStr);
    }

    public void setTailMessage(int resourceId) {
        rightText.setText(resourceId);
    }

    public void setImage(int resourceId) {
        divider.setImageResource(resourceId);
    }

    public void setImage(Drawable drawable) {
        divider.setImageDrawable(drawable);
    }

    /**
     * The int widens to float, which TextView reads as scaled pixels, e.g. 14 gives 14sp; only the
     * left text changes.
     */
    public void setTextSize(int size) {
        leftText.setTextSize(size);
    }

    public void setTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setTailTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setTailClickListener(TailClickListener listener) {
    }
}
