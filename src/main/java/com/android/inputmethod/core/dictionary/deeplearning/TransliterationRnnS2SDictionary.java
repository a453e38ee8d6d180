package com.android.inputmethod.core.dictionary.deeplearning;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;

/**
 * Tags the suggestions that come from the "rnn_seq2seq" source of the transliteration models.
 */
public class TransliterationRnnS2SDictionary extends DictionaryBase {
    public TransliterationRnnS2SDictionary() {
        super("rnn_seq2seq");
    }
}
