package com.bralerix.menu.view.pop.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralerix.helper2.DimenUtils;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.menu.view.pop.MenuPopup;

import java.util.List;

/**
 * A menu page that lists options in a column, in the theme's text colour. A tap runs the option;
 * the options that are in force are marked with a tick and bold text.
 */
abstract class OptionsPopup extends MenuPopup {
    private static final String TICK = "\u2713 ";

    protected abstract List<String> getOptions(Context context);

    protected abstract boolean isSelected(int index);

    protected abstract void onOptionClick(Context context, int index);

    @Override
    protected View createView(final Context context) {
        ScrollView scrollView = new ScrollView(context);
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        final List<String> options = getOptions(context);
        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        int padding = DimenUtils.dpToPx(context, 12);
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            TextView option = new TextView(context);
            option.setTextColor(color);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            option.setPadding(2 * padding, padding, 2 * padding, padding);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClick(context, index);
                    markSelected(list, options);
                }
            });
            list.addView(option, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        markSelected(list, options);
        return scrollView;
    }

    private void markSelected(LinearLayout list, List<String> options) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView option = (TextView) list.getChildAt(i);
            boolean selected = isSelected(i);
            option.setText(selected ? TICK + options.get(i) : options.get(i));
            option.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
