/*
 * Plays a looping hand animation over a label that steps to the next enabled input language each
 * time the animation repeats. The first repeat of a show writes a preference that the guide was
 * seen and sets guideShown. Only after that does a tap anywhere on the popup stop the animation
 * and close it; earlier taps are ignored. The popup is not dismissable.
 */
package com.bralerix.inputmethod.keyboard.pop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;

import java.util.List;

public class LanguageSwitchGuidePopup extends BasePopup implements View.OnClickListener {

    private Animation handAnimation;
    private ImageView handView;
    private boolean guideShown;
    /**
     * Index into the enabled-language list; it is not reset on show, so a reused instance carries
     * on from where it stopped.
     */
    private int languageIndex = 0;
    /**
     * Pixel width available to a language name inside the label, computed once at inflation.
     */
    private int textWidth;
    private Paint textPaint;

    @Override
    public void onData(PopInfo data) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_language_switch_guide;
    }

    @Override
    protected void onViewCreated(Context context) {
        super.onViewCreated(context);
        handView = (ImageView) contentView.findViewById(R.id.hand);
        contentView.setOnClickListener(this);
        final TextView languageText = (TextView) contentView.findViewById(R.id.language);
        float containerWidth = context.getResources().getDimension(R.dimen.language_switch_guide_width);
        containerWidth = DimenUtils.scaleDimension(AppContext.getContext(), containerWidth);
        Resources resources = context.getResources();
        Drawable leftDrawable = resources.getDrawable(R.drawable.ic_language_switch_left);
        // Twice the left icon's intrinsic width is subtracted from the scaled container width; for
        // example, a 200 px container with a 24 px icon leaves 152 px for text.
        int drawablePadding = leftDrawable.getIntrinsicWidth() * 2;
        textWidth = ((int) containerWidth - drawablePadding);
        // Captured once, and the repeat listener keeps cycling this same list; get(0) needs at
        // least one enabled language and throws on an empty list.
        final List<InputSubtype> subList = LanguageDataManager.getInstance().getEnabledLanguages();
        // The first name is set as is; only later names pass through fitToWidth.
        languageText.setText((subList.get(0)).getDisplayName());
        textPaint = languageText.getPaint();
        handAnimation = AnimationUtils.loadAnimation(context, R.anim.language_switch_hand_anim);
        handAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // cycle through the enabled languages on every repeat of the hand animation
                languageIndex++;
                // Wraps at the list size; with three languages, the index runs 1, 2, 0, 1 across
                // repeats.
                languageIndex = languageIndex % subList.size();
                InputSubtype inputSubtype = subList.get(languageIndex);
                String name = inputSubtype.fitToWidth(textWidth, textPaint);
                languageText.setText(name);
                // The preference is written once per show, on the first repeat.
                if (!guideShown) {
                    PrefUtils.putBoolean(AppContext.getContext(),
                            "language_switch_guide_showed", true);
                }
                guideShown = true;
            }
        });
        setDismissable(false);
    }

    @Override
    protected void onShown(ViewGroup parentView, View contentView, PopInfo data) {
        super.onShown(parentView, contentView, data);
        // A reused instance waits for the first repeat again before a tap closes it.
        guideShown = false;
        if (handView != null && handAnimation != null) {
            handView.startAnimation(handAnimation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    @Override
    public void onClick(View v) {
        // Taps before the first repeat do nothing, so a tap closes the popup only after the label
        // has changed once.
        if (isGuideShown()) {
            // Stops the looping animation before the view is removed.
            handAnimation.cancel();
            dismissPopup();
        }
    }
}
