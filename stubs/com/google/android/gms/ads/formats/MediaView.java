/*
 * Stand-in for com.google.android.gms.ads.formats.MediaView (Google Mobile Ads is not served). It
 * shows the bound ad's image in an ImageView child.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showImage(Drawable drawable) {
        removeAllViews();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(drawable);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
