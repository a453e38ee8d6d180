/*
 * Styles suggestion views the same way as the plain suggestion entry, and also shows a touch
 * preview on the keyboard view. On press the listener asks the keyboard view to show the text over
 * the touched view. Release clears the preview and posts the text as a KEYBOARD_CODE_TEXT message;
 * cancel only clears the preview.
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
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 候选词预览
 */

public class SuggestionPreviewEntry extends BaseEntry {

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Fetched on every event. Without a keyboard view a press shows no preview, but a
            // release still sends the text.
            KeyboardView kv = BoardManager.getKeyboardView();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (kv != null) {
                    int fontSize = 0;
                    // Single-character text is raised by 1.2 view heights and passed a font size
                    // of 0. Longer text is raised by one height and passed its own text size. For
                    // a 40 px tall view, "a" gives an offset of 48, while "ab" gives 40 plus the
                    // view's text size.
                    int viewOffsetY = (int) ((v.getHeight()) * 1.2);
                    // Positions are relative to the view's parent, as given by getX and getY.
                    int x = (int) (v.getX());
                    int y = (int) (v.getY());
                    if (((AppCompatTextView) v).getText().length() > 1) {
                        fontSize = (int) (((AppCompatTextView) v).getTextSize());
                        viewOffsetY = (int) (v.getHeight());
                    }
                    kv.showPreview(((AppCompatTextView) v).getText().toString(), x, y,
                            v.getWidth(), viewOffsetY, fontSize);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // On release the preview is cleared first, then the text event is posted to run
                // after the current touch dispatch.
                if (null != kv) {
                    kv.setPreview(null);
                }
                final AppCompatTextView textView = (AppCompatTextView) v;
                final String letter = textView.getText().toString();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ActionMessage
                                (ActionMessage.EventType.KEYBOARD_CODE_TEXT, letter));
                    }
                });

            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture only clears the preview and sends no text.
                if (null != kv) {
                    kv.setPreview(null);
                }
            }
            return true;
        }
    };

    @Override
    public void update(Object dataWrapper) {
        float textSize = view.getResources().getDimensionPixelSize(R.dimen.suggestion_text_size);
        int textColor = ThemeManager.getInstance().getColor("colorSuggested", 0);
        // Takes the same model as the plain suggestion entry: a list of child view ids.
        ArrayList<Integer> ids = (ArrayList<Integer>) dataWrapper;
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
