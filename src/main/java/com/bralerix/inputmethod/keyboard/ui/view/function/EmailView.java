/*
 * Themed container that inflates the same e-mail layout as EmailSuggestionView but sets no labels
 * or dividers and attaches no binder, so the layout shows only its defaults.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.ColorUtils;

public class EmailView extends RelativeLayout {
    public EmailView(Context context) {
        super(context);
        setUp();
    }

    private void setUp() {
        ColorUtils.applyTheme(this);
        LayoutInflater.from(getContext()).inflate(R.layout.function_email_view, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
