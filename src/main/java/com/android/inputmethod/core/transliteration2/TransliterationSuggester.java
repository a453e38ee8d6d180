/*
 * Builds a ranked list of transliteration suggestions from three candidate sources: the two RNN
 * prediction groups merged into one list, all other prediction groups merged into another, and the
 * current locale's words. suggest takes the typed word out of the locale words and stores the
 * grouped candidates in a shared field. getSuggestions then derives a pick order from the key
 * types of the input, draws candidates in that order, rewrites their scores to an even spread and
 * caches the result under the typed word. suggestMerged instead pools and sorts every candidate
 * without interleaving and only reads the cache. Picking removes candidates from the grouped
 * lists, so one set of groups serves a single pass.
 */
package com.android.inputmethod.core.transliteration2;

import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.android.inputmethod.core.dictionary.deeplearning.TransliterationDictionary;
import com.android.inputmethod.core.dictionary.deeplearning.TransliterationRnnS2SDictionary;
import com.android.inputmethod.core.dictionary.deeplearning.TransliterationRnnS2WDictionary;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.TransliterationModel;
import com.android.inputmethod.latin.utils.KeyTypeUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransliterationSuggester {
    /**
     * Holds up to 15 result lists keyed by typed word; a get refreshes an entry's recency, and the
     * least recently used list is dropped first.
     */
    private LruCache<String, List<SuggestedWord>> resultCache;
    private DictionaryBase transliterationDictionary;
    private DictionaryBase rnnSeq2SeqDictionary;
    private DictionaryBase rnnSeq2WordDictionary;

    /**
     * Groups for the current pass, keyed by prediction source name plus current_locale_word;
     * suggest replaces it before getSuggestions, and collectCandidates reads it and removes words
     * from its lists.
     */
    private Map<String, List<SuggestedWord>> groupedCandidates;

    private static final int RESULTS_LIMIT = 15;
    private static final int DISPLAY_SUGGESTION_CAP = 10;

    public TransliterationSuggester() {
        resultCache = new LruCache<>(RESULTS_LIMIT);
        groupedCandidates = new HashMap<>();
        // Orders the highest score first; both suggest paths sort with it.
        scoreComparator = new Comparator<SuggestedWord>() {
            public int compareScores(final SuggestedWord w1, final SuggestedWord w2) {
                return w2.score - w1.score;
            }

            @Override
            public int compare(SuggestedWord o1, SuggestedWord o2) {
                return compareScores(o1, o2);
            }
        };
        // One dictionary per source kind; groupByDictionary chooses among them by prediction key.
        transliterationDictionary = new TransliterationDictionary();
        rnnSeq2WordDictionary = new TransliterationRnnS2WDictionary();
        rnnSeq2SeqDictionary = new TransliterationRnnS2SDictionary();
    }

    // Removes and returns the next candidate for the given source type:
    // 1, 0 and 2 take from that list, -2 takes the better head of lists 2 and 0,
    // any other value takes the best head of all lists. Empty sources fall back.
    private SuggestedWord pickCandidate(int chIndex, SparseArray<List<SuggestedWord>> candidates) {
        SuggestedWord result = null;
        List<SuggestedWord> lastWords;
        List<SuggestedWord> rnnWords;
        if (chIndex == 1) {
            rnnWords = candidates.get(1);

            if (rnnWords != null && !rnnWords.isEmpty()) {
                result = rnnWords.remove(0);
            } else {
                // Recursion always ends: 1 falls back to -1, 0 and 2 fall back to -2, -2 falls
                // back to -1, and -1 never recurses, so null comes back only when no list has a
                // head left.
                result = pickCandidate(-1, candidates);
            }

        } else if (chIndex == 0 || chIndex == 2) {
            lastWords = candidates.get(chIndex);
            if (lastWords == null || lastWords.isEmpty()) {
                result = pickCandidate(-2, candidates);
            } else {
                result = lastWords.remove(0);
            }

        } else if (chIndex == -2) {
            lastWords = candidates.get(2);
            rnnWords = candidates.get(0);
            if ((lastWords == null || lastWords.isEmpty()) && (rnnWords == null || rnnWords.isEmpty())) {
                result = pickCandidate(-1, candidates);
            } else if (lastWords == null || lastWords.isEmpty()) {
                result = rnnWords.remove(0);
            } else if (rnnWords == null || rnnWords.isEmpty()) {
                result = lastWords.remove(0);
            } else {
                SuggestedWord lSw = lastWords.get(0);
                SuggestedWord rSw = rnnWords.get(0);
                // Strictly greater, so on equal scores the head of list 0 is taken.
                if (lSw.score > rSw.score) {
                    result = lastWords.remove(0);
                } else {
                    result = rnnWords.remove(0);
                }
            }
        } else {
            Map<Integer, List<SuggestedWord>> topSuggestions = new HashMap<>();
            for (int i = 0; i < candidates.size(); i++) {
                lastWords = candidates.valueAt(i);
                if (lastWords != null && !lastWords.isEmpty()) {
                    // Lists are keyed by their head score, and SparseArray visits keys in
                    // ascending order, so when two heads tie, the list with the higher source key
                    // wins.
                    topSuggestions.put(lastWords.get(0).score, lastWords);
                }
            }

            if (topSuggestions.isEmpty()) {
                result = null;
            } else {
                int maxScore = Integer.MIN_VALUE;
                for (int key : topSuggestions.keySet()) {
                    if (maxScore < key) {
                        maxScore = key;
                    }
                }
                result = topSuggestions.get(maxScore).remove(0);
            }
        }
        return result;
    }

    // Merge of two lists in decreasing score order, skipping words already
    // taken while merging; returns the other list when one of them is null
    private List<SuggestedWord> mergeCandidates(List<SuggestedWord> arr1, List<SuggestedWord> arr2) {
        // With arr1 null this returns arr2 itself, which may also be null.
        List<SuggestedWord> merged = arr2;
        if (arr1 != null) {
            if (arr2 == null) {
                return arr1;
            }

            // These are the same list objects, not copies, so the merge empties the callers' lists
            // from the front as it goes.
            List<SuggestedWord> copyArr1 = arr1;
            List<SuggestedWord> copyArr2 = arr2;

            merged = new ArrayList<>();
            HashSet<String> addedWords = new HashSet<>();
            while (copyArr1.size() > 0 && copyArr2.size() > 0) {
                SuggestedWord s1 = copyArr1.get(0);
                SuggestedWord s2 = copyArr2.get(0);

                // Strictly greater, so on a tie the head of arr2 goes first; if arr1's head holds
                // the same word, it is skipped in the next round.
                if (s1.score > s2.score) {
                    if (!addedWords.contains(s1.word)) {
                        merged.add(s1);
                        addedWords.add(s1.word);
                    }
                    copyArr1.remove(s1);
                } else {
                    if (!addedWords.contains(s2.word)) {
                        merged.add(s2);
                        addedWords.add(s2.word);
                    }
                    copyArr2.remove(s2);
                }
            }
            // Once one list runs out, the other's remainder is appended as it stands without the
            // word check; collectCandidates filters repeated words when it picks.
            merged.addAll(copyArr1);
            merged.addAll(copyArr2);
        }
        return merged;
    }

    // Replaces the scores with evenly spaced values falling from the highest
    // score, keeping the list order
    private void spreadScores(List<SuggestedWord> arr) {
        int size = arr.size();
        if (size <= 1) {
            return;
        }

        // minScore starts at 0 and is clamped back to 0 if any score is negative, so the spread
        // always runs from the top score down toward 0.
        int maxScore = 0;
        int minScore = 0;
        for (int i = 0; i < size; i++) {
            maxScore = maxScore < arr.get(i).score ? arr.get(i).score : maxScore;
            minScore = minScore > arr.get(i).score ? arr.get(i).score : minScore;
        }
        // If no score is above 0, the top becomes 1000000.
        maxScore = maxScore == 0 ? 1000000 : maxScore;
        minScore = minScore < 0 ? 0 : minScore;
        // Integer division: for four words with a top score of 1000, diff is 333 and the scores
        // become 1000, 667, 334 and 1.
        int diff = (maxScore - minScore) / (size - 1);

        for (int i = 0; i < size; i++) {
            // Scores are written into the SuggestedWord objects in place, so any other list
            // holding them sees the new values.
            arr.get(i).score = maxScore - (i * diff);
        }
    }

    private Comparator<SuggestedWord> scoreComparator;

    // Compute the order of candidate sources (18 slots, unused ones -1) from the typed key types
    private int[] computeSequence(int[] source) {
        // Only the first six slots get a source; the other twelve stay -1, which pickCandidate
        // treats as the best head of all lists, so up to 18 picks are made.
        int[] dest = new int[18];
        Arrays.fill(dest, -1);
        // An empty input leaves all 18 slots at -1, so candidates come purely by head score.
        if (source.length != 0) {
            int latestUsedKey = -1;
            int enHybrid = 0, enCompound = 0;
            // Count keys of type 10 and 11 and remember which of them came last
            for (int i = 0; i < source.length; i++) {
                if (source[i] == 10) {
                    enHybrid++;
                    latestUsedKey = 0;
                } else if (source[i] == 11) {
                    enCompound++;
                    latestUsedKey = 1;
                }
            }

            // For key types 10, 10, 11, 10, enHybrid is 3, enCompound is 1 and the last counted
            // type is 10, so this branch is taken.
            if (enHybrid > enCompound && latestUsedKey == 0) {
                dest[0] = -2;
                dest[1] = -2;
                dest[2] = 1;
                dest[3] = -2;
                dest[4] = 1;
                dest[5] = -2;
            } else if (enCompound > enHybrid && latestUsedKey == 1) {
                dest[0] = 1;
                dest[1] = 1;
                dest[2] = -2;
                dest[3] = 1;
                dest[4] = -2;
                dest[5] = 1;
            } else {
                // Reached on equal counts, when neither type occurs, or when the more frequent
                // type is not the last one typed (e.g. 11, 11, 10); it leads with a locale word
                // and alternates RNN picks with the other sources.
                dest[0] = 2;
                dest[1] = 1;
                dest[2] = 0;
                dest[3] = 1;
                dest[4] = -2;
                dest[5] = 1;
            }
        }
        return dest;
    }

    private ArrayList<SuggestedWord> collectCandidates(int[] seq) {
        ArrayList<SuggestedWord> candidates = new ArrayList<>();
        SuggestedWord lastCandidate;
        SparseArray<List<SuggestedWord>> candidateArrays = new SparseArray<>();
        // Source key 1 pools both RNN groups; if one group is null, the other list is used itself
        // rather than a new list.
        List<SuggestedWord> rnnCandidateList = mergeCandidates(
                groupedCandidates.get("rnn_seq2word"),
                groupedCandidates.get("rnn_seq2seq"));
        candidateArrays.put(1, rnnCandidateList);
        // Key 0 holds the model's other candidates, those groupByDictionary tags as
        // transliterationDictionary.
        List<SuggestedWord> transliterationList = null;
        for (Map.Entry<String, List<SuggestedWord>> group : groupedCandidates.entrySet()) {
            if (!"rnn_seq2word".equals(group.getKey()) && !"rnn_seq2seq".equals(group.getKey())
                    && !"current_locale_word".equals(group.getKey())) {
                // Starting from null, the first group's list is taken as is and later groups are
                // merged into it; HashMap iteration order decides which list is arr1, which only
                // affects tie order.
                transliterationList = mergeCandidates(transliterationList, group.getValue());
            }
        }
        candidateArrays.put(0, transliterationList);
        // pickCandidate treats a null list at a source key like an empty one.
        candidateArrays.put(2, groupedCandidates.get("current_locale_word"));

        HashSet<String> addedWords = new HashSet<>();

        for (int i = 0; i < seq.length; i++) {
            lastCandidate = pickCandidate(seq[i], candidateArrays);
            // A null pick means no list has a candidate left, so the remaining slots are skipped.
            if (lastCandidate == null) {
                break;
            }
            // A repeated word still uses up its slot, so fewer than 18 words can come back even
            // when candidates remain.
            if (!addedWords.contains(lastCandidate.word)) {
                candidates.add(lastCandidate);
                addedWords.add(lastCandidate.word);
            }
        }
        return candidates;
    }

    /**
     * Synchronized so two calls of this method do not interleave picking and cache writes;
     * groupedCandidates must already hold this pass's groups.
     */
    public synchronized ArrayList<SuggestedWord> getSuggestions(String word, InputSequence inpSeq) {
        // Each typed input is reduced to its key type, which computeSequence counts to choose the
        // pick order.
        int[] keySequence = new int[inpSeq.size()];
        for (int i = 0; i < keySequence.length; i++) {
            keySequence[i] = KeyTypeUtils.getKeyType(inpSeq.get(i));
        }
        int[] seq = computeSequence(keySequence);
        ArrayList<SuggestedWord> outSuggestions = collectCandidates(seq);
        spreadScores(outSuggestions);

        if (!StringUtils.isEmpty((CharSequence) word)) {
            if (resultCache == null) {
                resultCache = new LruCache<>(RESULTS_LIMIT);
            }
            // The cache keeps this very list, so later changes to it, such as suggest inserting
            // the typed word at index 0, show up on cache hits too.
            resultCache.put(word, outSuggestions);
        }

        return outSuggestions;
    }

    public List<SuggestedWord> getCachedSuggestions(String word) {

        if (resultCache == null) {
            resultCache = new LruCache<>(RESULTS_LIMIT);
        }

        // LruCache throws on a null key, so the suggest methods check the word before calling
        // this.
        return resultCache.get(word);
    }

    public List<SuggestedWord> suggest(String word, InputSequence inpSeq, List<SuggestedWord> localeWords,
                                       Map<String, List<TransliterationModel.ModelCandidate>> predictions) {

        List<SuggestedWord> suggestions = null;

        // A cache hit returns the stored list and ignores the new locale words and predictions.
        if (!TextUtils.isEmpty(word) && getCachedSuggestions(word) != null) {
            suggestions = getCachedSuggestions(word);
        } else {

            if (localeWords == null) {
                localeWords = new ArrayList<>();
            }
            // Find the typed word among the locale words
            SuggestedWord enWord = null;
            for (SuggestedWord sw : localeWords) {
                if (StringUtils.equals((CharSequence) sw.word, (CharSequence) word)) {
                    enWord = sw;
                    break;
                }
            }
            if (enWord != null) {
                // This removes from the caller's list, so the typed word is neither ranked nor
                // rescored with the others.
                localeWords.remove(enWord);
            }

            Map<String, List<SuggestedWord>> groupedCandidates = groupByDictionary(predictions);

            // Add the locale words to grouped candidates
            Collections.sort(localeWords, scoreComparator);
            // subList is a view of localeWords, so picks that remove from this group also remove
            // those words from the caller's list; any predictions group under the same key is
            // replaced here.
            groupedCandidates.put(
                    "current_locale_word",
                    localeWords.subList(0, localeWords.size() > DISPLAY_SUGGESTION_CAP ? DISPLAY_SUGGESTION_CAP : localeWords.size()));

            // The field must be set before getSuggestions, because collectCandidates reads the
            // groups from it rather than from an argument.
            this.groupedCandidates = groupedCandidates;
            suggestions = getSuggestions(word, inpSeq);
            // Put the typed word back in front of the suggestions
            if (enWord != null) {
                // The typed word goes first with its original score, since spreadScores has
                // already run.
                suggestions.add(0, enWord);
            }
        }

        return suggestions;
    }

    public Map<String, List<SuggestedWord>> groupByDictionary(
            Map<String, List<TransliterationModel.ModelCandidate>> predictions) {
        // Null predictions give an empty map; a key with a null list is left out, while an empty
        // list gives an empty group.
        Map<String, List<SuggestedWord>> groupedCandidates = new HashMap<>();
        if (predictions != null) {
            for (Map.Entry<String, List<TransliterationModel.ModelCandidate>> e : predictions.entrySet()) {
                String key = e.getKey();
                List<TransliterationModel.ModelCandidate> candidates = e.getValue();

                if (candidates != null) {
                    DictionaryBase dictBase;
                    if ("rnn_seq2word".equals(key)) {
                        dictBase = rnnSeq2WordDictionary;
                    } else if ("rnn_seq2seq".equals(key)) {
                        dictBase = rnnSeq2SeqDictionary;
                    } else {
                        // Any key other than the two rnn keys maps to transliterationDictionary.
                        // collectCandidates puts these groups at key 0.
                        dictBase = transliterationDictionary;
                    }

                    List<SuggestedWord> dictWords = new ArrayList<>();
                    for (TransliterationModel.ModelCandidate curObj : candidates) {
                        dictWords.add(curObj.toSuggestedWord(dictBase));
                    }
                    groupedCandidates.put(key, dictWords);
                }
            }
        }
        return groupedCandidates;
    }

    /**
     * Empties the current groups and every cached result, so the next call rebuilds from its
     * arguments.
     */
    public void clearCache() {
        if (groupedCandidates != null) {
            groupedCandidates.clear();
        }
        if (resultCache != null) {
            resultCache.evictAll();
        }
    }

    /**
     * Unlike suggest, this reads the cache but never writes to it, leaves the groupedCandidates
     * field alone and does not cap the locale words.
     */
    public List<SuggestedWord> suggestMerged(String word, InputSequence inpSeq, List<SuggestedWord> localeWords,
                                             Map<String, List<TransliterationModel.ModelCandidate>> predictions) {
        List<SuggestedWord> suggestions = null;

        if (!TextUtils.isEmpty(word) && getCachedSuggestions(word) != null) {
            suggestions = getCachedSuggestions(word);
        } else {
            suggestions = new ArrayList<>();
            if (localeWords == null) {
                localeWords = new ArrayList<>();
            }
            // Find the typed word among the locale words
            SuggestedWord enWord = null;
            if (localeWords != null) {
                for (Iterator<SuggestedWord> it = localeWords.iterator(); it.hasNext(); ) {
                    SuggestedWord sw = it.next();
                    if (sw != null && StringUtils.equals((CharSequence) sw.word, (CharSequence) word)) {
                        enWord = sw;
                        break;
                    }
                }

                if (enWord != null) {
                    localeWords.remove(enWord);
                }
            }

            // Every group is pooled into one list whatever its source, with no interleaving and no
            // removal of repeated words.
            Map<String, List<SuggestedWord>> groupedCandidates = groupByDictionary(predictions);
            if (groupedCandidates != null) {
                for (String path : groupedCandidates.keySet()) {
                    suggestions.addAll(groupedCandidates.get(path));
                }
            }

            // Sort the model candidates by score
            Collections.sort(suggestions, scoreComparator);

            // Sort the localWords also
            Collections.sort(localeWords, scoreComparator);
            // Locale words are appended after all model candidates, so every locale word ranks
            // below every model candidate whatever their scores.
            suggestions.addAll(localeWords);
            // Scores then fall evenly along this combined order; for example, three words under a
            // top score of 900 become 900, 450 and 0.
            spreadScores(suggestions);

            // Put the typed word back in front of the suggestions
            if (enWord != null) {
                suggestions.add(0, enWord);
            }
        }

        return suggestions;
    }
}
