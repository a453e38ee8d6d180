/*
 * Styles the suggestion text views and turns a finished touch on any of them into a text event.
 * update takes a list of view ids and gives each view the theme's suggestion color, the pixel text
 * size and the shared touch listener. The listener posts the view's text as a KEYBOARD_CODE_TEXT
 * message.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.entry.base.BaseEntry;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 候选词
 */

public class SuggestionEntry extends BaseEntry {

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Only the release commits the word. Returning true consumes the whole gesture, which
            // is what lets the release reach this listener.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                final AppCompatTextView textView = (AppCompatTextView) v;
                final String letter = textView.getText().toString();
                // Posting delays the bus message until the current touch dispatch has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ActionMessage
                                (ActionMessage.EventType.KEYBOARD_CODE_TEXT, letter));
                    }
                });

            }
            return true;
        }
    };


    @Override
    public void update(Object model) {
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX below to avoid
        // scaling it a second time.
        float textSize = view.getResources().getDimensionPixelSize(R.dimen.suggestion_text_size);
        int textColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        // The model must be a list of child view ids.
        ArrayList<Integer> ids = (ArrayList<Integer>) model;
        for (int id : ids) {
            TextView text = viewHelper.find(id).asTextView();
            text.setTextColor(textColor);
            text.setOnTouchListener(touchListener);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void destroy() {

    }
}
