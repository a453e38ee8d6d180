package com.android.inputmethod.core.dictionary.deeplearning;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;

/**
 * Tags the suggestions that come from the "transliteration" source of the transliteration models.
 */
public class TransliterationDictionary extends DictionaryBase {
    public TransliterationDictionary() {
        super("transliteration");
    }
}
