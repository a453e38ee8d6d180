/*
 * Stand-in for the Pinyin engine's composing view (the Pinyin engine is not part of this tree):
 * a text view that shows the reading being composed.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;
import android.widget.TextView;

public class ComposingView extends TextView {
    public ComposingView(Context context) {
        super(context);
    }
}
