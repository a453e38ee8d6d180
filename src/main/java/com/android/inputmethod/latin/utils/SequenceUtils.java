package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.InputSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SequenceUtils {
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");
    private static final int MAX_PREVIOUS_WORDS = 3;

    private SequenceUtils() {
    }

    /**
     * The words before the cursor, starting with the n-th one from the end (1 for the last word)
     * and going back, the nearest first. The start of the text or a word ending a sentence
     * (".", "?", "!") stands as a sentence start; a word ending in another separator ends the
     * context there.
     */
    public static InputSequence fromText(CharSequence text, String separators, int n) {
        if (text == null) {
            return InputSequence.EMPTY;
        }
        String[] words = WHITESPACE.split(text);
        List<InputSequence.WordInfo> sequence = new ArrayList<>();
        int i = words.length - n;
        for (; i >= 0 && sequence.size() < MAX_PREVIOUS_WORDS; i--) {
            String word = words[i];
            if (word.isEmpty()) {
                break;
            }
            char last = word.charAt(word.length() - 1);
            if (last == '.' || last == '?' || last == '!') {
                sequence.add(InputSequence.WordInfo.SENTENCE_START);
                break;
            }
            if (separators != null && separators.indexOf(last) >= 0) {
                break;
            }
            sequence.add(new InputSequence.WordInfo(word));
        }
        if (i < 0 || words[i].isEmpty()) {
            sequence.add(InputSequence.WordInfo.SENTENCE_START);
        }
        return new InputSequence(sequence.toArray(new InputSequence.WordInfo[0]));
    }
}
