package com.bralerix.inputmethod.keyboard.ui.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bralerix.floating.InputViewManager;

/**
 * The root of the input view, holding the keyboard, extra and pop containers. A touch that drags
 * the floating keyboard is taken here before it reaches the keys.
 */
public class InputRootView extends RelativeLayout {

    public InputRootView(Context context) {
        super(context);
    }

    public InputRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (InputViewManager.getInstance().handleTouchEvent(getContext(), event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
