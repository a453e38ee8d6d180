package com.calvofen.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import color.support.v7.res.R;

public class ColorSubtitleView extends ColorDivisionView {
    private ImageView divider;

    public interface TailClickListener {
    }

    public ColorSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById lookups below can reach them; they must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.color_subtitle_view, this, true);
        // The text fields are inherited, so the parent class sees these views.
        this.leftText = (TextView) findViewById(R.id.leftText);
        this.rightText = (TextView) findViewById(R.id.rightText);
        // Null if the layout has no divider id.
        this.divider = (ImageView) findViewById(R.id.divider);
    }

    public void setMessage(int resourceId) {
    }

    public void setMessage(String resourceStr) {
    }

    public void setTailMessage(String tailStr) {
    }

    public void setTailMessage(int resourceId) {
    }

    public void setImage(int resourceId) {
    }

    public void setImage(Drawable drawable) {
    }

    public void setTextSize(int size) {
    }

    public void setTextColor(int color) {
    }

    public void setTailTextColor(int color) {
    }

    public void setTailClickListener(TailClickListener listener) {
    }
}
