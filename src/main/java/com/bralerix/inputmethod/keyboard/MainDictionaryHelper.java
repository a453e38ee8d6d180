package com.bralerix.inputmethod.keyboard;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.engine.SuggestionEngine;
import com.bralerix.inputmethod.keyboard.input.InputManager;

/**
 * Puts a main dictionary that became available (a downloaded dictionary pack) into use.
 */
public final class MainDictionaryHelper {
    private MainDictionaryHelper() {
    }

    /**
     * data is the path of the dictionary's word list file; the suggestion engine reads it as its
     * "main" dictionary. Nothing happens before the input core is set up.
     */
    public static void setMainDictionary(Object data) {
        SuggestionEngine engine = InputManager.getInstance().getSuggestionEngine();
        if (engine != null && data != null) {
            engine.loadDictionary(data.toString(), DictionarySource.TYPE_MAIN);
        }
    }
}
