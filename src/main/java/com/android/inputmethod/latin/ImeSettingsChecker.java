package com.android.inputmethod.latin;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.InputTypeUtils;

/**
 * What an editor allows the keyboard to do, read from its input type: show suggestions, correct
 * words, insert spaces, show the app's completions.
 */
public class ImeSettingsChecker {
    public final boolean suggestionStripOn;
    public final boolean applicationCompletionOn;
    public final boolean insertSpacesAutomatically;
    public final boolean noAutoCorrect;
    private final int inputType;

    public ImeSettingsChecker(EditorInfo editorInfo, boolean isFullscreenMode) {
        inputType = editorInfo == null ? InputType.TYPE_NULL : editorInfo.inputType;
        final int inputClass = inputType & InputType.TYPE_MASK_CLASS;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if (inputClass != InputType.TYPE_CLASS_TEXT) {
            // Phone fields show the numbers learned from earlier ones.
            suggestionStripOn = inputClass == InputType.TYPE_CLASS_PHONE;
            applicationCompletionOn = false;
            insertSpacesAutomatically = false;
            noAutoCorrect = true;
            return;
        }
        final boolean password = InputTypeUtils.isSensitiveInputType(inputType);
        final boolean address = variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_URI;
        final boolean noSuggestions = (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        suggestionStripOn = !password && !noSuggestions;
        applicationCompletionOn = isFullscreenMode
                && (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
        insertSpacesAutomatically = !password && !address;
        noAutoCorrect = password || address || noSuggestions
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER;
    }

    /**
     * Whether the editor has the same input type as the one these settings were read from.
     */
    public boolean matches(EditorInfo editorInfo) {
        return editorInfo != null && editorInfo.inputType == inputType;
    }

    /**
     * An editor without a text input type (a terminal, for example) takes deletions only as DEL
     * key events.
     */
    public boolean deletesWithKeyEvent() {
        return inputType == InputType.TYPE_NULL;
    }

    /**
     * Whether the editor's private IME options hold the option, prefixed with the package name
     * when one is given ("com.example.noMicrophoneKey").
     */
    public static boolean hasPrivateImeOption(String packageName, String option, EditorInfo editorInfo) {
        if (editorInfo == null || TextUtils.isEmpty(editorInfo.privateImeOptions)) {
            return false;
        }
        final String key = packageName != null ? packageName + "." + option : option;
        for (String item : editorInfo.privateImeOptions.split(",")) {
            if (key.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }
}
