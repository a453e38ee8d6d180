/*
 * Image view whose background is a CircleDrawable sized from the voice_button_radius dimension, so
 * the voice level pulse is painted behind the button's image.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class VoiceButton extends AppCompatImageView {

    protected boolean voiceActive = false;
    protected CircleDrawable circleDrawable;

    public VoiceButton(Context context) {
        super(context);
        initBackground(context);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground(context);
    }

    /**
     * Shared by all three constructors; circleDrawable stays reachable from subclasses so they can
     * drive the animation on the same instance that was set as the background.
     */
    private void initBackground(Context context) {
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.voice_button_radius);
        circleDrawable = new CircleDrawable(context, radius);
        setBackground(circleDrawable);
    }
}
