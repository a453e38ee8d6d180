package com.android.inputmethod.core.dictionary.deeplearning;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;

/**
 * Tags the suggestions of the English-to-locale word mapping.
 */
public class En2LocaleMappingDictionary extends DictionaryBase {
    public En2LocaleMappingDictionary() {
        super("en2locale_mapping");
    }
}
