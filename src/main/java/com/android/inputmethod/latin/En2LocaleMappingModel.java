/*
 * Loads a whitespace-separated English-to-locale word mapping, from a file path or from an app
 * asset copied once into the cache directory, and turns the mapped words for a typed English word
 * into suggestions. init fills the shared map only while it is empty and then marks the model
 * ready, and getSuggestion returns null until that has happened. Each lookup lowercases the word
 * and wraps every mapped word as a candidate. It then rescores the candidates against the first,
 * second and last entries of the current-locale suggestion list.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggestion.SuggestionList;
import com.android.inputmethod.core.dictionary.deeplearning.En2LocaleMappingDictionary;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.bralerix.helper2.FileUtils;
import com.bralerix.helper2.Logger2;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

/**
 * <code>En2LocaleMappingModel</code> is used to load mapping dict and do local
 * search.
 */
public class En2LocaleMappingModel {
    public static final String KEY_EN_TO_WORD_PREFIX = "en2word_";
    private static final String TAG = "En2LocaleMappingModel";

    /**
     * Keys are lowercased English words and values are TreeSets, so each word's mappings are
     * sorted and hold no duplicates; init fills this map and getSuggestion reads it.
     */
    private Map<String, Set<String>> mEnToCurrentLocaleDict;
    private boolean mIsInited;
    private volatile CountDownLatch mLatch;
    private String mLastWord;
    private boolean mIsAssetPath;

    public En2LocaleMappingModel() {
        mEnToCurrentLocaleDict = new HashMap<>();
        mIsInited = false;
        mLastWord = "";
        mIsAssetPath = false;
    }

    private List<SuggestedWord> getSuggestionsFromEn2WordDict(String locale, String en) {
        List<SuggestedWord> list = new ArrayList<>();
        String enFix = en.toLowerCase();
        En2LocaleMappingDictionary dictionary = new En2LocaleMappingDictionary();
        if (mEnToCurrentLocaleDict != null && mEnToCurrentLocaleDict.containsKey(enFix)) {
            Set<String> set = mEnToCurrentLocaleDict.get(enFix);
            // Words come out in the set's sorted order, and that order decides which one
            // reorderMappingSuggestionsWeight gives the higher score.
            for (String word : set) {
                WordCandidate candidate = new WordCandidate();
                candidate.word = word;
                // toCandidate turns 0.999 into a score of 1998000, which
                // reorderMappingSuggestionsWeight normally replaces.
                candidate.weight = 0.999f;
                SuggestedWord suggestedWord = candidate.toCandidate(dictionary);
                list.add(suggestedWord);
            }
        }
        return list;
    }

    /**
     * Adds entries into mapping, which is the same map object init passes from
     * mEnToCurrentLocaleDict, so lines read before a failure stay in place; any exception is
     * logged here, not thrown.
     */
    private void loadEnToWordDicts(Context context, Map<String, Set<String>> mapping, Locale locale,
            String dictPath, boolean isAsset) throws IOException {
        if (mapping != null) {
            File dictFile = null;
            BufferedReader br = null;
            Reader r = null;
            try {
                if (isAsset) {
                    // The cache copy is named after the last path segment, so "a/b/c.txt" becomes
                    // cacheDir/c.txt; an existing copy is reused without checking its content.
                    String[] temps = dictPath.split("/");
                    String assetFileName = temps[temps.length - 1];
                    File cacheFile = new File(context.getCacheDir() + "/" + assetFileName);
                    if (!cacheFile.exists()) {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            is = context.getAssets().open(dictPath);
                            byte[] buffer = new byte[8192];
                            fos = new FileOutputStream(cacheFile);
                            for (int n; (n = is.read(buffer)) > 0; ) {
                                fos.write(buffer, 0, n);
                            }
                        } catch (Exception e) {
                            Logger2.logError(e);
                            // Deleting the partial copy keeps a later init from reusing a
                            // truncated file; the FileReader below then fails, and that failure is
                            // logged.
                            cacheFile.delete();
                        } finally {
                            if (is != null) {
                                FileUtils.closeQuietly((Closeable) is);
                            }
                            if (fos != null) {
                                FileUtils.closeQuietly(fos);
                            }
                        }
                    }
                    dictFile = cacheFile;
                } else {
                    dictFile = new File(dictPath);
                }
                if (dictFile != null) {
                    r = new FileReader(dictFile);
                    br = new BufferedReader(r);
                    String line = null;
                    if (mapping == null) {
                        mapping = new HashMap<String, Set<String>>();
                    }
                    while ((line = br.readLine()) != null) {
                        line = line.trim();
                        // Each line needs at least two tokens, the English word and one mapped
                        // word, and further tokens are ignored; a shorter line, including an empty
                        // one, throws and ends the whole read at that line.
                        String[] elms = line.split("\\s+");
                        String en = elms[0].toLowerCase();
                        // Merging into a fresh set lets a repeated English key collect all its
                        // mapped words, e.g. lines "hi a" and "hi b" give hi -> {a, b}.
                        Set<String> curSet = new TreeSet<String>();
                        if (mapping.containsKey(en)) {
                            curSet.addAll(mapping.get(en));
                        }
                        curSet.add(elms[1]);
                        mapping.put(en, curSet);
                    }
                    mEnToCurrentLocaleDict = mapping;
                }
            } catch (Exception e) {
                Logger2.logError(e);
            } finally {
                FileUtils.closeQuietly(br);
                FileUtils.closeQuietly(r);
            }
        }
    }

    /**
     * Example: default scores 900, 700, ..., 100 give the first mapped word (900 + 700) / 2 = 800
     * and every other one 100 - 1 = 99. A missing entry counts as 0, so a single default
     * suggestion of 900 gives the first word 450 and the rest -1. If anything throws, such as with
     * a null suggsForDefault, the error is logged and the words keep the score of 1998000.
     */
    private List<SuggestedWord> reorderMappingSuggestionsWeight(List<SuggestedWord> result,
            SuggestionList suggsForDefault) {
        try {
            int score = 0;
            SuggestionList suggCopy = (SuggestionList) suggsForDefault.clone();
            SuggestedWord firstSugg = suggCopy.pollFirst();
            int firstScore = firstSugg != null ? firstSugg.score : 0;
            SuggestedWord secondSugg = suggCopy.pollFirst();
            int secondScore = secondSugg != null ? secondSugg.score : 0;
            // This is polled after the first two entries, so with fewer than three entries it is
            // null and lastScore is 0.
            SuggestedWord lastSugg = suggCopy.pollLast();
            int lastScore = lastSugg != null ? lastSugg.score : 0;
            int localeFirstSuggCount = 1;
            for (int i = 0; i < localeFirstSuggCount; i++) {
                if (i < result.size()) {
                    score = (firstScore + secondScore) / 2;
                    result.get(i).score = score;
                }
            }
            if (localeFirstSuggCount < result.size()) {
                for (int i = localeFirstSuggCount; i < result.size(); i++) {
                    score = lastScore - 1;
                    result.get(i).score = score;
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return result;
    }

    /**
     * Only the ready flag is cleared and the loaded map stays, so a later init skips reloading and
     * getSuggestion works again.
     */
    public void destroy() {
        mIsInited = false;
    }

    /**
     * Returns null before init, an empty list when the lowercased word has no mapping, and
     * otherwise the rescored mapped words; synchronized so lookups run one at a time.
     */
    public synchronized List<SuggestedWord> getSuggestion(String locale, String word,
            SuggestionList suggCurrentLocale) {
        System.currentTimeMillis();
        List<SuggestedWord> suggestionList = new ArrayList<SuggestedWord>();
        if (!mIsInited) {
            return null;
        }
        if (mEnToCurrentLocaleDict != null) {
            List<SuggestedWord> localSugs = getSuggestionsFromEn2WordDict(locale, word);
            suggestionList.addAll(reorderMappingSuggestionsWeight(localSugs, suggCurrentLocale));
        }
        mLastWord = word;
        return suggestionList;
    }

    /**
     * Loading happens only while the map is empty, so later calls with another path keep the
     * mapping already stored. The model is marked ready even when the load logged an error.
     */
    public void init(Context context, Locale locale, String dictFilePath, boolean isAssetPath) {
        mIsAssetPath = isAssetPath;
        if (mEnToCurrentLocaleDict != null && mEnToCurrentLocaleDict.isEmpty()) {
            try {
                loadEnToWordDicts(context, mEnToCurrentLocaleDict, locale, dictFilePath, isAssetPath);
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
        mIsInited = true;
    }

    public boolean inited() {
        return mIsInited;
    }

    public class WordCandidate {
        public String word;
        public float weight;

        /**
         * The score is weight times 2000000, truncated to an int.
         */
        public SuggestedWord toCandidate(DictionaryBase dictionary) {
            SuggestedWord suggestion = new SuggestedWord(word, "", (int) (weight * 2000000),
                    16, dictionary, 0, 0);
            return suggestion;
        }
    }
}
