/*
 * Tests how TransliterationSuggester merges dictionary words for the locale with candidates from
 * three models: rnn_seq2word, rnn_seq2seq and transliteration. suggest lets the sources take
 * turns, in an order set by the script of the previous word, and caches the result. suggestMerged
 * puts all model words first, by score, ahead of the dictionary words.
 */
package com.android.inputmethod.core.transliteration2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.TransliterationModel.ModelCandidate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransliterationSuggesterTest {

    /**
     * Given out of score order: L1 is highest, L2 next, and "nam" matches the typed text but
     * scores only 100.
     */
    private static List<SuggestedWord> localeWords() {
        return new ArrayList<>(Arrays.asList(new SuggestedWord("L2", "", 300000, 2, null, -1, -1),
                new SuggestedWord("nam", "", 100, 0, null, -1, -1),
                new SuggestedWord("L1", "", 1900000, 2, null, -1, -1)));
    }

    private static Map<String, List<ModelCandidate>> predictions() {
        Map<String, List<ModelCandidate>> predictions = new HashMap<>();
        predictions.put("rnn_seq2word", Arrays.asList(new ModelCandidate("A", 0.9f), new ModelCandidate("B", 0.5f)));
        predictions.put("rnn_seq2seq", Arrays.asList(new ModelCandidate("C", 0.7f)));
        predictions.put("transliteration", Arrays.asList(new ModelCandidate("T", 0.8f)));
        return predictions;
    }

    private static InputSequence after(String word) {
        return new InputSequence(new InputSequence.WordInfo[]{new InputSequence.WordInfo(word)});
    }

    private static List<String> words(List<SuggestedWord> suggestions) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            words.add(suggestions.get(i).word);
            // Scores must fall strictly from the third entry on; the first two are exempt because
            // the typed word can be placed first whatever its score.
            assertTrue(i < 2 || suggestions.get(i).score < suggestions.get(i - 1).score);
        }
        return words;
    }

    @Test
    public void modelAndDictionaryWordsTakeTurnsByThePreviousWordsScript() {
        TransliterationSuggester suggester = new TransliterationSuggester();
        List<String> afterHindi = words(suggester.suggest("nam", after("नमस्ते"), localeWords(), predictions()));
        // After a Hindi word, each round takes seq2word, then seq2seq, then the dictionary, then
        // transliteration: A, C, L1, then B, T, L2.
        assertEquals(Arrays.asList("nam", "A", "C", "L1", "B", "T", "L2"), afterHindi);
        // Null lists and a Latin previous word still give the Hindi-context list, so the cached
        // result is reused for the same typed word.
        assertEquals(afterHindi, words(suggester.suggest("nam", after("hello"), null, null)));

        suggester.clearCache();
        // After clearCache, a Latin previous word changes the turns to dictionary,
        // transliteration, seq2word and seq2seq: L1, T, A, then L2, C, B.
        assertEquals(Arrays.asList("nam", "L1", "T", "A", "L2", "C", "B"),
                words(suggester.suggest("nam", after("hello"), localeWords(), predictions())));
        // With no typed text, "nam" is not moved to the front and falls to the end on its score of
        // 100.
        assertEquals(Arrays.asList("L1", "A", "T", "C", "B", "L2", "nam"),
                words(suggester.suggest("", InputSequence.EMPTY, localeWords(), predictions())));
    }

    @Test
    public void outsideTransliterationLanguagesModelWordsComeFirst() {
        // Model words are ordered by score (A 0.9, T 0.8, C 0.7, B 0.5), and the dictionary words
        // L1 and L2 come after them.
        assertEquals(Arrays.asList("nam", "A", "T", "C", "B", "L1", "L2"),
                words(new TransliterationSuggester().suggestMerged("nam", after("hello"), localeWords(), predictions())));
    }
}
