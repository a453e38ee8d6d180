package com.bralerix.helper2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

public final class DrawableUtils {
    private DrawableUtils() {
    }

    private static GradientDrawable shape(int color, int cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        if (cornerRadius > 0) {
            shape.setCornerRadius(cornerRadius);
        }
        return shape;
    }

    /**
     * A background in normalColor that turns pressedColor when pressed, with a ripple in
     * rippleColor; a cornerRadius of 0 or less keeps the corners square and lets the ripple
     * spread past the bounds.
     */
    public static Drawable createRippleDrawable(int normalColor, int pressedColor, int rippleColor, int cornerRadius) {
        StateListDrawable content = new StateListDrawable();
        content.addState(new int[]{android.R.attr.state_pressed}, shape(pressedColor, cornerRadius));
        content.addState(new int[0], shape(normalColor, cornerRadius));
        Drawable mask = cornerRadius > 0 ? shape(0xFFFFFFFF, cornerRadius) : null;
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask);
    }
}
