package com.bralerix.menu.view.pop.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.modularization.CoolFont;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cool font styles, after plain letters; a tap makes one the style of the typed letters.
 */
public class CoolFontPopup extends OptionsPopup {

    private static String styleAt(int index) {
        return index == 0 ? "" : CoolFont.STYLES[index - 1];
    }

    @Override
    protected List<String> getOptions(Context context) {
        List<String> options = new ArrayList<>();
        options.add(context.getString(R.string.menu_option_normal));
        for (String style : CoolFont.STYLES) {
            options.add(style);
        }
        return options;
    }

    @Override
    protected boolean isSelected(int index) {
        return TextUtils.equals(styleAt(index), CoolFont.getInstance().getCoolFontStyle());
    }

    @Override
    protected void onOptionClick(Context context, int index) {
        CoolFont.getInstance().writeCoolFontStyle(context, styleAt(index));
    }
}
