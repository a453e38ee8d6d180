/*
 * Holds a fixed word list in memory and answers prefix completions and single-edit corrections
 * against it. The constructor turns each line's position into a score and collects every code
 * point used, which edits later draws on as the letters to insert or replace. getSuggestions
 * merges both kinds in one map keyed by the lower-case word, so each word appears once with its
 * best score, then sorts and trims the result. The maps are filled only during construction.
 */
package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.input.InputPointers;
import com.android.inputmethod.latin.settings.SuggestionSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A word list read from a text of one word a line, the most frequent first. It completes the
 * typed word and, when corrections are allowed, offers the words one edit away from it.
 */
public class WordListDictionary extends DictionaryBase {
    /**
     * Score of the first line; later lines fall in equal steps toward 0.
     */
    private static final int MAX_SCORE = 1000000;
    private static final int MAX_RESULTS = 18;

    /**
     * Lower-casing uses this locale, so lookups fold case by the language's rules.
     */
    private final Locale locale;
    /** Lower-case form to the word as listed. */
    private final TreeMap<String, String> words = new TreeMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    /**
     * Every code point of the listed words; corrections only ever insert or replace with these
     * letters.
     */
    private final Set<Integer> alphabet = new HashSet<>();

    public WordListDictionary(String type, Locale locale, InputStream in) throws IOException {
        this(type, locale, readLines(in));
    }

    /**
     * The words, the most frequent first.
     */
    public WordListDictionary(String type, Locale locale, List<String> lines) {
        super(type);
        this.locale = locale;
        for (int rank = 0; rank < lines.size(); rank++) {
            String word = lines.get(rank);
            String key = word.toLowerCase(locale);
            // When two lines fold to the same lower-case form, the earlier, more frequent one
            // keeps its spelling and score.
            if (!words.containsKey(key)) {
                words.put(key, word);
                // The long cast keeps MAX_SCORE * rank from overflowing int past rank 2147; with 4
                // lines, rank 0 scores 1000000, rank 1 750000 and rank 3 250000.
                scores.put(key, MAX_SCORE - (int) ((long) MAX_SCORE * rank / lines.size()));
                // Steps by code point so a letter outside the BMP enters the alphabet whole.
                for (int i = 0; i < key.length(); i = key.offsetByCodePoints(i, 1)) {
                    alphabet.add(key.codePointAt(i));
                }
            }
        }
    }

    private static List<String> readLines(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones dropped, so blank lines take no rank.
                line = line.trim();
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            return lines;
        } finally {
            reader.close();
        }
    }

    @Override
    public boolean isValidWord(String word) {
        return word != null && words.containsKey(word.toLowerCase(locale));
    }

    @Override
    public ArrayList<SuggestedWord> getSuggestions(InputPointers codes, InputSequence previousWords,
            long timeStamp, SuggestionSettings settings, int sessionId, float weightForLocale,
            float[] inOutLanguageWeight) {
        ArrayList<SuggestedWord> result = new ArrayList<>();
        String typed = codes == null ? "" : codes.getTypedWord().toLowerCase(locale);
        if (typed.isEmpty()) {
            return result;
        }
        Map<String, SuggestedWord> found = new HashMap<>();
        // Keys from typed up to typed plus U+FFFF are those starting with typed: "th" takes "the"
        // and "this" but not "tia".
        for (Map.Entry<String, String> entry : words.subMap(typed, typed + Character.MAX_VALUE).entrySet()) {
            add(found, entry.getKey(), SuggestedWord.KIND_COMPLETION, weightForLocale, 1f);
        }
        // Corrections run when settings are absent or allow them; completions always run.
        if (settings == null || settings.correctionEnabled) {
            ProximityInfo proximityInfo = settings == null ? null : settings.proximityInfo;
            for (String candidate : edits(typed)) {
                if (words.containsKey(candidate)) {
                    // A same-length candidate with one letter swapped for a nearby key gets 0.75
                    // of its list score, any other edit 0.5: a word listed at 800000 scores 600000
                    // or 400000 at weight 1.
                    boolean nearbyKey = proximityInfo != null && candidate.length() == typed.length()
                            && isNearbySubstitution(proximityInfo, typed, candidate);
                    add(found, candidate, SuggestedWord.KIND_CORRECTION, weightForLocale, nearbyKey ? 0.75f : 0.5f);
                }
            }
        }
        result.addAll(found.values());
        Collections.sort(result, new Comparator<SuggestedWord>() {
            @Override
            public int compare(SuggestedWord w1, SuggestedWord w2) {
                // Highest score first; equal scores are ordered by word, so the order does not
                // depend on hash order.
                return w2.score != w1.score ? (w2.score > w1.score ? 1 : -1) : w1.word.compareTo(w2.word);
            }
        });
        // The top MAX_RESULTS are copied into a new list rather than returned as a view of the
        // full result.
        return result.size() > MAX_RESULTS ? new ArrayList<>(result.subList(0, MAX_RESULTS)) : result;
    }

    private void add(Map<String, SuggestedWord> found, String key, int kind, float weightForLocale,
            float factor) {
        // factor is 1 for completions, so they keep their full list score.
        int score = (int) (scores.get(key) * factor * weightForLocale);
        SuggestedWord listed = found.get(key);
        // Keeps the best-scoring entry per word, so a word that is both a completion and a
        // correction stays a completion, since 1 beats 0.75 or 0.5.
        if (listed == null || listed.score < score) {
            found.put(key, new SuggestedWord(words.get(key), "", score, kind, this, -1, -1));
        }
    }

    /**
     * Whether the two differ in one letter only, and its keys are next to each other.
     */
    private static boolean isNearbySubstitution(ProximityInfo proximityInfo, String typed, String candidate) {
        // Stays -1 until a differing char is found, so identical strings give false; positions are
        // compared as UTF-16 chars.
        int difference = -1;
        for (int i = 0; i < typed.length(); i++) {
            if (typed.charAt(i) != candidate.charAt(i)) {
                if (difference >= 0) {
                    return false;
                }
                difference = i;
            }
        }
        return difference >= 0 && proximityInfo.isNearby(typed.charAt(difference), candidate.charAt(difference));
    }

    /**
     * The strings one deletion, transposition, replacement or insertion away.
     */
    private Set<String> edits(String typed) {
        Set<String> edits = new HashSet<>();
        // A one-letter word gets no corrections, only completions.
        if (typed.length() < 2) {
            return edits;
        }
        // i runs up to the length inclusive so an insertion can also append a letter at the end.
        for (int i = 0; i <= typed.length(); i++) {
            String head = typed.substring(0, i);
            String tail = typed.substring(i);
            if (!tail.isEmpty()) {
                edits.add(head + tail.substring(1));
                if (tail.length() > 1) {
                    // Swaps the two chars at the cut: "teh" at i = 1 gives "the".
                    edits.add(head + tail.charAt(1) + tail.charAt(0) + tail.substring(2));
                }
            }
            for (int codePoint : alphabet) {
                String letter = new String(Character.toChars(codePoint));
                edits.add(head + letter + tail);
                if (!tail.isEmpty()) {
                    edits.add(head + letter + tail.substring(1));
                }
            }
        }
        // Replacing a letter with itself, among other edits, yields the typed string, which is no
        // correction.
        edits.remove(typed);
        return edits;
    }
}
