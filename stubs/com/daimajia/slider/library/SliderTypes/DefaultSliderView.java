/*
 * Stand-in for com.daimajia.slider.library.SliderTypes.DefaultSliderView of the AndroidImageSlider
 * library, which no registry here serves (see README.md). A slide that shows its image alone,
 * loaded with Glide.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DefaultSliderView extends BaseSliderView {

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (getUrl() != null) {
            Glide.with(getContext()).load(getUrl()).into(imageView);
        }
        bindEventAndShow(imageView);
        return imageView;
    }
}
