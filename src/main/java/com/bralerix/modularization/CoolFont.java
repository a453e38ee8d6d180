package com.bralerix.modularization;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.menu.view.pop.MenuPopup;
import com.bralerix.menu.view.pop.impl.CoolFontPopup;
import com.common.config.FeatureFlags;

/**
 * Cool fonts: committed letters and digits are replaced by their look-alikes of a Unicode style
 * (bold, sans bold, monospace, full width). The chosen style is saved; "" means none.
 */
public class CoolFont {

    private static final String PREF_STYLE = "pref_cool_font_style";

    public static final String[] STYLES = {"Bold", "Sans Bold", "Monospace", "Fullwidth"};
    /**
     * First code point of A, a and 0 in each style, in the order of STYLES.
     */
    private static final int[][] STYLE_BASES = {
            {0x1D400, 0x1D41A, 0x1D7CE},
            {0x1D5D4, 0x1D5EE, 0x1D7EC},
            {0x1D670, 0x1D68A, 0x1D7F6},
            {0xFF21, 0xFF41, 0xFF10}};

    private static CoolFont instance;

    private String coolFontStyle;

    public static boolean isSupport() {
        return FeatureFlags.coolFontEnabled;
    }

    public static synchronized CoolFont getInstance() {
        if (instance == null) {
            instance = new CoolFont();
            instance.initCoolFontStyle(AppContext.getContext(), "");
        }
        return instance;
    }

    /**
     * Styled letters only go where plain text is typed: not into passwords, addresses, e-mail
     * fields or numbers.
     */
    public static boolean isUseCoolFont() {
        LatinIME ime = LatinIME.getInstance();
        EditorInfo info = ime == null ? null : ime.getCurrentInputEditorInfo();
        if (info == null) {
            return false;
        }
        int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        return inputClass == InputType.TYPE_CLASS_TEXT
                && !InputTypeUtils.isSensitiveInputType(info.inputType)
                && variation != InputType.TYPE_TEXT_VARIATION_URI
                && variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    /**
     * Reads the saved style; defaultStyle (null for none) when nothing is saved.
     */
    public void initCoolFontStyle(Context context, String defaultStyle) {
        coolFontStyle = PrefUtils.getString(context, PREF_STYLE, defaultStyle == null ? "" : defaultStyle);
    }

    public String getCoolFontStyle() {
        return coolFontStyle;
    }

    public void writeCoolFontStyle(Context context, String style) {
        coolFontStyle = style == null ? "" : style;
        PrefUtils.putString(context, PREF_STYLE, coolFontStyle);
    }

    /**
     * The keyboard menu's page for choosing the style.
     */
    public MenuPopup getCoolFontPop() {
        return new CoolFontPopup();
    }

    public String getCoolFontString(String text) {
        int style = TextUtils.isEmpty(coolFontStyle) ? -1 : java.util.Arrays.asList(STYLES).indexOf(coolFontStyle);
        if (style < 0 || text == null) {
            return text;
        }
        int[] bases = STYLE_BASES[style];
        StringBuilder result = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                result.appendCodePoint(bases[0] + (c - 'A'));
            } else if (c >= 'a' && c <= 'z') {
                result.appendCodePoint(bases[1] + (c - 'a'));
            } else if (c >= '0' && c <= '9') {
                result.appendCodePoint(bases[2] + (c - '0'));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
