/*
 * Learns words and word pairs from what the user commits, counts them, and offers them back as
 * completions of the typed word or as predictions after the previous word. The constructor loads
 * the file at once through read. addWord and removeWord change the two maps in memory and set
 * dirty, and only flush writes the whole state back, replacing the file. Each method that reads or
 * changes the maps is synchronized on the instance or is called only from one that is, so
 * learning, suggesting and flushing from different threads take turns.
 */
package com.android.inputmethod.core.dictionary.internal;

import com.android.inputmethod.core.dictionary.internal.writer.DictionaryWriter;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.input.InputPointers;
import com.android.inputmethod.latin.settings.SuggestionSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The words the user added or committed, how often, and which word followed which. Kept in a
 * file of "word TAB count" and "previous TAB word TAB count TAB seconds" lines.
 */
public class UserDictionary extends DictionaryBase implements DictionaryWriter {
    /**
     * At most this many predictions are returned; completions of a typed word are not capped here.
     */
    private static final int MAX_RESULTS = 18;
    /** Ten uses rank a word with the most frequent words of the word list. */
    private static final int SCORE_PER_USE = 100000;
    /**
     * Counts above this add nothing to the score: at weight 1, 3 uses score 300000, and 10 or 50
     * uses both score 1000000.
     */
    private static final int MAX_USES = 10;

    private final File file;
    /**
     * Word, in its learned spelling, to the number of times it was learned.
     */
    private final Map<String, Integer> counts = new HashMap<>();
    /** Previous word to the words that followed it, each with {count, seconds of last use}. */
    private final Map<String, Map<String, int[]>> following = new HashMap<>();
    /**
     * Set by any change in memory and cleared only after a full write succeeds; flush does nothing
     * while it is false.
     */
    private boolean dirty;

    public UserDictionary(String path, String type) {
        super(type);
        file = new File(path);
        read();
    }

    /**
     * Lines with two tab-separated fields are word counts and lines with four are pairs; lines
     * with any other number of fields are skipped.
     */
    private synchronized void read() {
        // No file yet means nothing has been learned, which is not an error.
        if (!file.isFile()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\t");
                    if (fields.length == 2) {
                        // A later line for the same word replaces the earlier count instead of
                        // adding to it.
                        counts.put(fields[0], Integer.parseInt(fields[1]));
                    } else if (fields.length == 4) {
                        followers(fields[0]).put(fields[1],
                                new int[]{Integer.parseInt(fields[2]), Integer.parseInt(fields[3])});
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            // What was read before the broken line is kept.
        }
    }

    /**
     * Returns the follower map of the previous word, creating and storing an empty one if it is
     * absent, so callers can put into it directly.
     */
    private Map<String, int[]> followers(String previousWord) {
        Map<String, int[]> words = following.get(previousWord);
        if (words == null) {
            words = new HashMap<>();
            following.put(previousWord, words);
        }
        return words;
    }

    /**
     * Counts one more use, storing 1 on the first; null or empty words are ignored, and the file
     * changes only on the next flush.
     */
    @Override
    public synchronized void addWord(String word) {
        if (word == null || word.isEmpty()) {
            return;
        }
        Integer count = counts.get(word);
        counts.put(word, count == null ? 1 : count + 1);
        dirty = true;
    }

    /**
     * A word capitalized only by auto-caps is learned with a small first letter.
     */
    @Override
    public synchronized void addWord(InputSequence previousWords, String word, boolean wasAutoCap,
            int eventTime) {
        if (word == null || word.isEmpty()) {
            return;
        }
        // Only the first code point is lowered, measured by its char count so a letter outside the
        // BMP stays whole: "Hello" becomes "hello", and the rest of the word is kept as typed.
        String learned = wasAutoCap ? new StringBuilder().appendCodePoint(
                Character.toLowerCase(word.codePointAt(0))).append(word.substring(Character.charCount(
                word.codePointAt(0)))).toString() : word;
        addWord(learned);
        // getWordAt(1) is used as the word before this one; with no sequence, or an empty previous
        // word, only the word is learned and no pair.
        String previousWord = previousWords == null ? "" : previousWords.getWordAt(1);
        if (!previousWord.isEmpty()) {
            // A pair is stored as {count, eventTime}; a repeat raises the count and moves the time
            // to this use, which the prediction order uses to break ties.
            int[] use = followers(previousWord).get(learned);
            if (use == null) {
                followers(previousWord).put(learned, new int[]{1, eventTime});
            } else {
                use[0]++;
                use[1] = eventTime;
            }
        }
    }

    /**
     * Forgets that the word followed the previous word, or, when there is none, the word itself
     * and wherever it followed another.
     */
    public synchronized boolean removeWord(String previousWord, String word) {
        boolean removed;
        // With no previous word, the word leaves the counts and every follower list it is in; its
        // own list of followers, as a previous word, stays.
        if (previousWord == null || previousWord.isEmpty()) {
            removed = counts.remove(word) != null;
            for (Map<String, int[]> words : following.values()) {
                removed |= words.remove(word) != null;
            }
        } else {
            Map<String, int[]> words = following.get(previousWord);
            // With a previous word only that one pair goes; the word's own count stays, so it is
            // still valid and still completes.
            removed = words != null && words.remove(word) != null;
        }
        // dirty is only raised here, never cleared, so an earlier unsaved change still gets
        // written when nothing was removed.
        dirty |= removed;
        return removed;
    }

    /**
     * Both words must match exactly as learned, case included.
     */
    public synchronized boolean isKnownPhrase(String previousWord, String word) {
        Map<String, int[]> words = following.get(previousWord);
        return words != null && words.containsKey(word);
    }

    @Override
    public synchronized boolean isValidWord(String word) {
        // Case-sensitive: a word learned as "hello" does not make "Hello" valid here.
        return counts.containsKey(word);
    }

    /**
     * With nothing typed, the words that followed the previous word, most used and then most
     * recent first; else the learned words that the typed word begins.
     */
    @Override
    public synchronized ArrayList<SuggestedWord> getSuggestions(InputPointers codes,
            InputSequence previousWords, long timeStamp, SuggestionSettings settings, int sessionId,
            float weightForLocale, float[] inOutLanguageWeight) {
        ArrayList<SuggestedWord> result = new ArrayList<>();
        String typed = codes == null ? "" : codes.getTypedWord();
        if (typed.isEmpty()) {
            // Predictions need no typed letters: the followers of the previous word are looked up
            // directly, and are given when settings are null and withheld only when settings turn
            // prediction off.
            Map<String, int[]> words = previousWords == null ? null : following.get(previousWords.getWordAt(1));
            if (words == null || (settings != null && !settings.predictionEnabled)) {
                return result;
            }
            final Map<String, int[]> uses = words;
            ArrayList<String> ordered = new ArrayList<>(words.keySet());
            Collections.sort(ordered, new Comparator<String>() {
                @Override
                public int compare(String w1, String w2) {
                    int[] u1 = uses.get(w1);
                    int[] u2 = uses.get(w2);
                    // More uses come first, and among equal counts the later time: {3, 50}, {3,
                    // 90} and {5, 10} sort as the 5-use word, then the one used at 90, then the
                    // one at 50.
                    return u1[0] != u2[0] ? u2[0] - u1[0] : u2[1] - u1[1];
                }
            });
            for (int i = 0; i < ordered.size() && i < MAX_RESULTS; i++) {
                String word = ordered.get(i);
                // Subtracting the position keeps scores strictly falling in the sorted order even
                // when counts tie or pass the cap, so ordering by score alone reproduces this
                // order.
                result.add(new SuggestedWord(word, previousWords.getWordAt(1),
                        score(uses.get(word)[0], weightForLocale) - i, SuggestedWord.KIND_PREDICTION, this, -1, -1));
            }
        } else {
            // Completion ignores case on both sides but returns the learned spelling; results come
            // in hash order and are neither sorted nor capped.
            String prefix = typed.toLowerCase();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                if (entry.getKey().toLowerCase().startsWith(prefix)) {
                    result.add(new SuggestedWord(entry.getKey(), "", score(entry.getValue(), weightForLocale),
                            SuggestedWord.KIND_COMPLETION, this, -1, -1));
                }
            }
        }
        return result;
    }

    /**
     * The locale weight scales linearly: 4 uses at weight 0.5 give 200000.
     */
    private static int score(int count, float weightForLocale) {
        return (int) (Math.min(count, MAX_USES) * SCORE_PER_USE * weightForLocale);
    }

    public synchronized void flush() {
        // Nothing changed since the last successful write, so the file is left alone.
        if (!dirty) {
            return;
        }
        try {
            File dir = file.getParentFile();
            // When the folder can't be made, the state stays dirty and unsaved.
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            // The file is rewritten from scratch, all counts first and then all pairs, in the two
            // line formats that read parses.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            try {
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    writer.write(entry.getKey() + "\t" + entry.getValue() + "\n");
                }
                for (Map.Entry<String, Map<String, int[]>> entry : following.entrySet()) {
                    for (Map.Entry<String, int[]> use : entry.getValue().entrySet()) {
                        writer.write(entry.getKey() + "\t" + use.getKey() + "\t" + use.getValue()[0] + "\t"
                                + use.getValue()[1] + "\n");
                    }
                }
            } finally {
                writer.close();
            }
            // Cleared only once every line was written and the writer closed without error.
            dirty = false;
        } catch (IOException e) {
            // Kept dirty, so the next flush tries again.
        }
    }
}
