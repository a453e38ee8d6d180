/*
 * Stand-in for com.daimajia.slider.library.SliderLayout of the AndroidImageSlider library, which
 * no registry here serves (see README.md). A ViewPager of slides that moves on to the next slide
 * every few seconds while auto cycling runs.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    private static final long CYCLE_DELAY = 4000;

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * In this stub, cycling stays off until startAutoCycle is called. The library's SliderLayout
     * starts cycling by itself unless its auto_cycle attribute is false.
     */
    private boolean cycling = false;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (!cycling) {
                return;
            }
            if (slides.size() > 1) {
                // From the last slide this scrolls back to the first, whereas the library's pager
                // is endless and keeps moving forward.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            }
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addSlider(BaseSliderView slider) {
        slides.add(slider);
        adapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        slides.clear();
        adapter.notifyDataSetChanged();
    }

    public void startAutoCycle() {
        if (!cycling) {
            cycling = true;
            handler.postDelayed(nextSlide, CYCLE_DELAY);
        }
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(nextSlide);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            handler.removeCallbacks(nextSlide);
            handler.postDelayed(nextSlide, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextSlide);
        super.onDetachedFromWindow();
    }
}
