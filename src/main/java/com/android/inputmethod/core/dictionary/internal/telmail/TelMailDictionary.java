/*
 * Keeps a word list with use counts for either phone numbers or email addresses, stored in a text
 * file of "word|#|count" lines. The constructor picks a validation pattern from dictType ("phone"
 * or anything else). If a path is given, it creates a missing file and reads the existing lines
 * into wordFrequencies. addWord validates and normalizes input before counting it, removeWord
 * drops a key, and writeDictionary rewrites the whole file from the map, which is the only point
 * where changes are saved. getSuggestionResults turns a typed prefix into up to eight matches by
 * count; for non-phone types three fixed mail domains are added after them.
 */
package com.android.inputmethod.core.dictionary.internal.telmail;

import android.text.TextUtils;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.input.InputPointers;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.android.inputmethod.latin.utils.ListFactory;
import com.bralerix.helper2.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TelMailDictionary extends DictionaryBase {

    private final String filePath;
    private final String regex;
    private final String dictType;

    /**
     * One shared instance is returned for blank or missing input, so its contents must stay empty.
     */
    private static final ArrayList<SuggestedWords.SuggestedWord> emptySuggestions = new ArrayList<SuggestedWords.SuggestedWord>();
    /**
     * email address domains
     */
    private static final List<String> mailDomains = Arrays.asList(
            "@yahoo.com", "@gmail.com", "@outlook.com");
    /**
     * Maps each stored word to its use count. Words added through addWord are kept in normalized
     * form, while file lines are stored as read.
     */
    private final HashMap<String, Integer> wordFrequencies;
    private File dictFile;
    private Pattern pattern;
    /**
     * Counts lines read plus words added, minus words removed; repeated adds of one word each
     * count, so this can exceed the number of keys.
     */
    private int wordCount;

    public TelMailDictionary(String filePath, String dictType) {
        super(dictType);
        wordFrequencies = ListFactory.newHashMap();
        log("init TelMailDictionary filePath " + filePath + " dictType " + dictType);
        this.filePath = filePath;
        this.dictType = dictType;
        if (isPhoneType()) {
            // Accepts digits only; empty input is rejected earlier in isValidWord.
            this.regex = "[0-9]*";
        } else {
            this.regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        }
        pattern = Pattern.compile(regex);
        if (this.filePath != null) {
            loadFile();
        }
    }

    private List<String> withMailDomains(List<String> shortDomains) {
        // The identity check catches the immutable empty list that getTopWords returns for an
        // empty prefix, which cannot be added to; any other list is extended in place.
        if (shortDomains == Collections.<String>emptyList()) {
            return mailDomains;
        } else {
            shortDomains.addAll(mailDomains);
            return shortDomains;
        }
    }

    public static boolean isMailDomain(String domain) {
        return mailDomains.contains(domain);
    }

    private ArrayList<SuggestedWords.SuggestedWord> toSuggestedWords(List<String> words) {
        // A word is flagged as a mail domain only when it equals one of the three fixed domain
        // strings exactly.
        if (words == null || words.isEmpty()) {
            return emptySuggestions;
        }
        ArrayList<SuggestedWords.SuggestedWord> suggestedWords = new ArrayList<SuggestedWords.SuggestedWord>();
        for (String word : words) {
            SuggestedWords.SuggestedWord suggestedWord = new SuggestedWords.SuggestedWord(word, this);
            suggestedWord.setMailDomain(mailDomains.contains(word));
            suggestedWords.add(suggestedWord);
        }
        return suggestedWords;
    }

    private void loadFile() {
        try {
            // dictFile is set before any early return, so writeDictionary has a target whenever a
            // path was given.
            dictFile = new File(this.filePath);
            if (!dictFile.getParentFile().exists()) {
                // a freshly created folder holds no dictionary to read
                if (dictFile.getParentFile().mkdir()) {
                    return;
                }
            }
            // readDictionary runs only once the file exists, possibly freshly created and empty.
            if (!dictFile.exists()) {
                if (!dictFile.createNewFile()) {
                    return;
                }
            }
            readDictionary();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readDictionary() {
        log("read dictionary start");
        try {
            if (dictFile.isFile() && dictFile.exists()) {
                InputStreamReader is = new InputStreamReader(new FileInputStream(dictFile.getAbsoluteFile()), "UTF-8");
                BufferedReader br = new BufferedReader(is);
                String line;
                while ((line = br.readLine()) != null) {
                    String[] s = line.split("\\|#\\|");
                    String word = s[0];
                    int fre = Integer.parseInt(s[1]);
                    wordFrequencies.put(word, fre);
                    log("    word " + word);
                    wordCount++;
                }
                is.close();
            }
        } catch (Exception e) {
            log("read dictionary failed");
        }
        log("read dictionary end");
    }

    /**
     * whether this dictionary holds phone numbers
     */
    private boolean isPhoneType() {
        return this.dictType.equals("phone");
    }

    /**
     * the word length should less than 64
     */
    private boolean isShortWord(String word) {
        // Example: a 63-character word passes and a 64-character one fails.
        return word.length() < 64;
    }

    private String normalizePhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            // Removes only spaces and hyphens: "555-12 34" becomes "5551234"; null and empty input
            // are returned unchanged.
            return phone.replace(" ", "").replace("-", "");
        }
        return phone;
    }

    /**
     * checks if a given string is null, empty or made only of spaces.
     *
     * @param str the string to check
     * @return true if the string is null, empty or made only of spaces
     */
    private boolean isBlank(final String str) {
        if (!TextUtils.isEmpty(str)) {
            final int length = str.length();
            for (int i = 0; i < length; ++i) {
                // Only the space character counts as blank, so a string holding a tab is not
                // blank.
                if (' ' != str.charAt(i)) return false;
            }
        }
        return true;
    }

    private void log(String msg) {
        Logger.log("TelMailDictionary." + dictType, msg);
    }

    /**
     * get up to limit words of this dictionary that start with mText, most frequent first
     */
    public List<String> getTopWords(String mText, int limit) {
        // The prefix is normalized for phone types so that "555-1" matches the stored "5551234".
        mText = isPhoneType() ? normalizePhone(mText) : mText;
        if (TextUtils.isEmpty(mText)) {
            return Collections.emptyList();
        }

        Map<String, Integer> topWords = new HashMap<String, Integer>();
        List<String> results = new ArrayList<String>();
        // Linear scan over every key; matching is a case-sensitive prefix test.
        for (String key : wordFrequencies.keySet()) {
            if (key.startsWith(mText)) {
                topWords.put(key, wordFrequencies.get(key));
            }
        }

        List<Map.Entry<String, Integer>> TopWordsList = new ArrayList<Map.Entry<String, Integer>>(topWords.entrySet());
        Collections.sort(TopWordsList, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                // The subtraction is done in double so that extreme counts cannot overflow int;
                // the order is descending by count, and ties keep the map's iteration order.
                double result = o2.getValue() - (double) o1.getValue();
                return result > 0 ? 1 : (result == 0 ? 0 : -1);
            }
        });

        // Takes the first limit entries when enough matches exist, otherwise all of them; a limit
        // of 0 yields an empty list.
        if (TopWordsList.size() >= limit) {
            Map.Entry<String, Integer> mapEntry;
            for (int i = 0; i < limit; i++) {
                mapEntry = TopWordsList.get(i);
                results.add(mapEntry.getKey());
            }
        } else {
            Map.Entry<String, Integer> mapEntry;
            Iterator<Map.Entry<String, Integer>> iter = TopWordsList.iterator();
            while (iter.hasNext()) {
                mapEntry = iter.next();
                results.add(mapEntry.getKey());
            }
        }
        return results;
    }

    public void writeDictionary() {
        log("write dictionary start");
        try {
            if (!dictFile.exists()) {
                dictFile.createNewFile();
            }
            // Opening with append set to false truncates the file, so the whole map is rewritten,
            // in map order, with "\r\n" line ends that readLine accepts.
            FileOutputStream outputStream = new FileOutputStream(dictFile.getAbsoluteFile(), false);
            try {
                for (String w : wordFrequencies.keySet()) {
                    String line = w + "|#|" + wordFrequencies.get(w).toString() + "\r\n";
                    outputStream.write(line.getBytes());
                }
            } finally {
                outputStream.close();
            }
            log("write dictionary success");
        } catch (IOException e) {
            e.printStackTrace();
        }
        log("write dictionary end");
    }

    public boolean isDictionaryEmpty() {
        return wordFrequencies.isEmpty();
    }

    @Override
    public boolean isValidWord(String word) {
        // Empty words and words of 64 or more characters are rejected before the pattern runs.
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        if (!isShortWord(word)) {
            return false;
        }
        // Phone words must be digits once spaces and dashes are taken out.
        if (isPhoneType()) {
            return pattern.matcher(normalizePhone(word)).matches();
        } else {
            return pattern.matcher(word).matches();
        }
    }

    /**
     * add a word to current dictType
     */
    public boolean addWord(String word) {
        if (!isValidWord(word)) {
            return false;
        }
        // The normalized form is the stored key, so "555 1234" and "5551234" count toward the same
        // entry.
        word = isPhoneType() ? normalizePhone(word) : word;
        log("add word " + word);
        // Adding an existing word raises its frequency and still increments wordCount.
        Integer frequency = wordFrequencies.get(word);
        wordFrequencies.put(word, frequency == null ? 1 : frequency + 1);
        wordCount++;
        return true;
    }

    /**
     * delete a word from current dictType
     */
    public boolean removeWord(String word) {
        // The word is not normalized here, so it must match the stored key exactly: "555 1234"
        // does not remove "5551234".
        if (wordFrequencies.containsKey(word)) {
            log("delete word " + word);
            wordFrequencies.remove(word);
            wordCount--;
            return true;
        } else {
            return false;
        }
    }

    public SuggestedWords getSuggestionResults(String inputString) {
        ArrayList<SuggestedWords.SuggestedWord> data;
        // Blank input gives no suggestions. Otherwise up to eight prefix matches are returned, and
        // for non-phone types the three domains follow them, for up to eleven items, even when no
        // word matches.
        if (isBlank(inputString)) {
            data = toSuggestedWords(null);
        } else {
            List<String> words = getTopWords(inputString, 8);
            if (!dictType.equals("phone")) {
                words = withMailDomains(words);
            }
            data = toSuggestedWords(words);
        }
        return new SuggestedWords(data);
    }

    @Override
    public ArrayList<SuggestedWords.SuggestedWord> getSuggestions(InputPointers codes, InputSequence sequence,
                                                                  long timeStampForLogging, SuggestionSettings suggestionSettings,
                                                                  int prevWordsContext, float correctionRequirement,
                                                                  float[] inOutLanguageWeight) {
        // Returns null; this class produces its suggestions through getSuggestionResults instead.
        return null;
    }

    @Override
    public ArrayList<SuggestedWords.SuggestedWord> getSuggestions(SuggestionSession session,
                                                                  String s, ProximityInfo proximityInfo, boolean b, int[] ints) {
        // Returns null, as the other getSuggestions overload does.
        return null;
    }
}
