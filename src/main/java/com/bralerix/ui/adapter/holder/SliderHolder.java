/*
 * Turns a row's items into the slides of a SliderLayout. bind lets the base class set the title,
 * clears the old slides and adds one DefaultSliderView per item, with the item's image and its
 * name as the description. Each slide's tap reports the entry, the item and the slide index to
 * SliderClickListener. Cycling is started and stopped from outside, and recycle both stops it and
 * drops the slides.
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.model.LayoutItemEntry;
import com.bralerix.model.app.Item;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The banner row of a store page: one slide per item, cycling by itself.
 */
public class SliderHolder extends EntryHolder {

    public interface SliderClickListener {
        void onSliderClick(BaseSliderView slider, LayoutItemEntry entry, Item item, int position);
    }

    public final SliderLayout sliderLayout;
    private SliderClickListener sliderClickListener;

    public static SliderHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SliderHolder(inflater.inflate(R.layout.item_slider, parent, false));
    }

    public SliderHolder(View itemView) {
        // itemLayout 0 makes the base bind stop after the title, so the items appear only as
        // slides.
        super(itemView, 0, "slider");
        sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
    }

    public void setOnSliderClickListener(SliderClickListener listener) {
        this.sliderClickListener = listener;
    }

    @Override
    public void bind(final LayoutItemEntry entry) {
        super.bind(entry);
        // Reused holders would otherwise collect the slides of every entry bound before.
        sliderLayout.removeAllSliders();
        if (entry.getItems() == null) {
            return;
        }
        for (int i = 0; i < entry.getItems().size(); i++) {
            final Item item = entry.getItems().get(i);
            // A final copy of i, so each slide reports its own index; for example the third slide
            // reports 2.
            final int position = i;
            DefaultSliderView slide = new DefaultSliderView(itemView.getContext());
            slide.image(item.image).description(item.name)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The listener is read at tap time, so setting it after bind still
                            // works, and a null listener makes taps do nothing.
                            if (sliderClickListener != null) {
                                sliderClickListener.onSliderClick(slider, entry, item, position);
                            }
                        }
                    });
            sliderLayout.addSlider(slide);
        }
    }

    public void startAutoCycle() {
        sliderLayout.startAutoCycle();
    }

    public void stopAutoCycle() {
        sliderLayout.stopAutoCycle();
    }

    /**
     * Stops cycling and drops the slides when the row leaves the screen for good.
     */
    public void recycle() {
        // Cycling is stopped first, then the slides are removed.
        sliderLayout.stopAutoCycle();
        sliderLayout.removeAllSliders();
    }
}
