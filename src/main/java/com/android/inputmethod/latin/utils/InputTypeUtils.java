package com.android.inputmethod.latin.utils;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.bralerix.floating.FloatingStyles;
import com.bralerix.floating.InputViewManager;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;

/**
 * What an editor's input type and options ask of the keyboard. The forms without an EditorInfo
 * look at the editor the keyboard currently types into.
 */
public final class InputTypeUtils {
    private InputTypeUtils() {
    }

    private static int currentInputType() {
        EditorInfo info = EditTextController.getInstance().getEditorInfo();
        return info == null ? InputType.TYPE_NULL : info.inputType;
    }

    private static int variation(int inputType) {
        return inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }

    public static boolean isPhoneInput(EditorInfo info) {
        return info != null
                && (info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE;
    }

    public static boolean isPhoneInput() {
        return isPhoneInput(EditTextController.getInstance().getEditorInfo());
    }

    public static boolean isMailInput(EditorInfo info) {
        int variation = variation(info == null ? InputType.TYPE_NULL : info.inputType);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                || variation == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    public static boolean isMailInput() {
        return isMailInput(EditTextController.getInstance().getEditorInfo());
    }

    /**
     * A field for a phone number or a mail address: its whole text is completed from the "phone"
     * or "mail" dictionary.
     */
    public static boolean isTelMailField() {
        return isPhoneInput() || isMailInput();
    }

    /**
     * A picked phone number replaces the field's text outright; mail addresses go through the
     * normal commit, where a picked domain is appended to the typed name.
     */
    public static boolean isTelMailDirectCommit() {
        return isPhoneInput();
    }

    /**
     * A text field of a web page, whose editor may answer text requests with nothing.
     */
    public static boolean isRichInput() {
        return variation(currentInputType())
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
    }

    /**
     * Password fields, whose text must not reach voice input or learning.
     */
    public static boolean isSensitiveInputType(int inputType) {
        int variation = variation(inputType);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * A field whose text is one token, an address or a password, in which punctuation does not
     * split words.
     */
    public static boolean isSpecialInputActive() {
        int inputType = currentInputType();
        return isMailInput() || isSensitiveInputType(inputType)
                || variation(inputType) == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    }

    /**
     * The action the enter key performs: IME_ACTION_NONE (1) when the editor asks for a plain
     * enter, IME_ACTION_CUSTOM_LABEL (256) when it names its own action, else its IME action.
     */
    public static int getImeOptionsActionId(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        if (editorInfo.actionLabel != null) {
            return 256;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }

    /**
     * A phone or mail field, whose suggestions are whole numbers and addresses, one a row.
     */
    public static boolean isSingleColumnInput(EditorInfo info) {
        return isPhoneInput(info) || isMailInput(info);
    }

    /**
     * The docked keyboard at full width, not the game keyboard.
     */
    public static boolean isStandardMode() {
        return !InputViewManager.getInstance().isGameKeyboard() && !KeyboardSettings.isOneHandEnabled()
                && FloatingStyles.getFloatStyle() == 0;
    }

    /**
     * A narrowed keyboard, one-handed or floating, that is not the game keyboard.
     */
    public static boolean isCompactMode() {
        return !InputViewManager.getInstance().isGameKeyboard() && (KeyboardSettings.isOneHandEnabled()
                || FloatingStyles.getFloatStyle() > 0);
    }
}
