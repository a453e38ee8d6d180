package com.bralerix.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;

import java.util.Locale;

/**
 * What the keyboard is set up with for one editor: its size, language and options. The last one
 * built is the current setup, whose keyboard is made once and kept until reset() or setup().
 */
public class KeyboardSetup {
    private static KeyboardSetup sCurrent;

    private final Context context;
    private final EditorInfo editorInfo;
    private final int width;
    private final int height;
    private final Locale locale;
    /**
     * Auto-correction, voice key, language switch key, emoji key and number row, as the input
     * board passes them to setOptions.
     */
    private final boolean[] options;
    private Keyboard keyboard;
    private boolean symbols;

    private KeyboardSetup(Builder builder) {
        this.context = builder.context;
        this.editorInfo = builder.editorInfo;
        this.width = builder.width;
        this.height = builder.height;
        this.locale = builder.locale;
        this.options = builder.options.clone();
    }

    public static KeyboardSetup getCurrent() {
        return sCurrent;
    }

    /**
     * Drops the keyboard of the current setup, so the next getKeyboard reads the layout again, for
     * instance after the screen insets changed.
     */
    public static void reset() {
        if (sCurrent != null) {
            sCurrent.keyboard = null;
        }
    }

    /**
     * Lays the current setup's keyboard out again and shows it on the keyboard view.
     */
    public static void setup() {
        reset();
        KeyboardActionManager actionManager = BoardManager.getActionManager();
        if (actionManager != null) {
            actionManager.refreshKeyboard();
        }
    }

    /**
     * The field mode the keyboard's id carries: 2 for a text field that takes the auto-caps
     * state, 1 for e-mail, URL and password fields, which start in lower case, 0 otherwise.
     */
    private int getMode() {
        int inputType = editorInfo != null ? editorInfo.inputType : 0;
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return 0;
        }
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            return 1;
        }
        return 2;
    }

    /**
     * The digits for phone and number fields, else the letters (Zhuyin for Traditional Chinese),
     * or the symbols while the mode key has them up.
     */
    private int getLayoutId() {
        int inputClass = editorInfo != null ? editorInfo.inputType & InputType.TYPE_MASK_CLASS : 0;
        if (inputClass == InputType.TYPE_CLASS_PHONE || inputClass == InputType.TYPE_CLASS_NUMBER) {
            return R.xml.kbd_digits;
        }
        if (symbols) {
            return R.xml.kbd_symbols;
        }
        return "zh_TW".equals(locale.toString()) ? R.xml.kbd_zhuyin : R.xml.kbd_qwerty;
    }

    public synchronized Keyboard getKeyboard() {
        if (keyboard == null) {
            keyboard = Keyboard.load(context.getResources(), getLayoutId(),
                    new Keyboard.Id(getMode(), locale, options[2]), width, height);
        }
        return keyboard;
    }

    /**
     * The mode key: from the letters to the symbols and back. The next getKeyboard loads it.
     */
    public synchronized void switchSymbols() {
        symbols = !symbols;
        keyboard = null;
    }

    public static class Builder {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width;
        private int height;
        private Locale locale = Locale.getDefault();
        private final boolean[] options = new boolean[5];

        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            this.editorInfo = editorInfo;
        }

        public Builder setKeyboardSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setLocale(Locale locale) {
            if (locale != null) {
                this.locale = locale;
            }
            return this;
        }

        public Builder setOptions(boolean autoCorrectEnabled, boolean voiceKeyEnabled,
                                  boolean languageSwitchKeyEnabled, boolean emojiKeyEnabled,
                                  boolean numberRowEnabled) {
            options[0] = autoCorrectEnabled;
            options[1] = voiceKeyEnabled;
            options[2] = languageSwitchKeyEnabled;
            options[3] = emojiKeyEnabled;
            options[4] = numberRowEnabled;
            return this;
        }

        /**
         * The built setup becomes the current one.
         */
        public KeyboardSetup build() {
            KeyboardSetup setup = new KeyboardSetup(this);
            sCurrent = setup;
            return setup;
        }
    }
}
