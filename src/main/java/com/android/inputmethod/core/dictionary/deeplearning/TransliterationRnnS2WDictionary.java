package com.android.inputmethod.core.dictionary.deeplearning;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;

/**
 * Tags the suggestions that come from the "rnn_seq2word" source of the transliteration models.
 */
public class TransliterationRnnS2WDictionary extends DictionaryBase {
    public TransliterationRnnS2WDictionary() {
        super("rnn_seq2word");
    }
}
