package com.android.inputmethod.core.engine;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.writer.DictionaryWriter;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggestion.SuggestionList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.LastComposedWord;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.bralerix.inputmethod.keyboard.input.InputConnectionWrapper;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Makes the suggestions for the composer from the dictionaries of the current language, and
 * writes the words the user adds or commits to the selected learning dictionary.
 */
public abstract class SuggestionEngine {
    protected final DictionarySource dictionaryFacilitator;
    private String writerType = DictionarySource.TYPE_USER;

    public SuggestionEngine(DictionarySource dictionaryFacilitator) {
        this.dictionaryFacilitator = dictionaryFacilitator;
    }

    /**
     * The context of the next suggestions: the previous words and, after a commit, what it left.
     */
    public abstract SuggestionResult buildResult(SuggestionSession session, LastComposedWord lastCommit,
            InputConnectionWrapper ic);

    /**
     * The typed word first, when a word is being composed, then the suggestions in falling score,
     * in the typed word's case. When the best one should replace the typed word, it stands at 1.
     */
    public SuggestedWords suggest(SuggestionSession session, InputConnectionWrapper ic,
            SuggestionResult result, ProximityInfo proximityInfo, int[] flags, int keyboardShiftState,
            int sequenceNumber) {
        KeyboardSettings keyboardSettings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        SuggestionSettings settings = keyboardSettings == null
                ? new SuggestionSettings(true, true, proximityInfo)
                : new SuggestionSettings(keyboardSettings.isAutoCorrectionOn(),
                        keyboardSettings.isNextWordPrediction(), proximityInfo);
        SuggestionList list = getSuggestions(session, ic, result, proximityInfo, settings, sequenceNumber);
        String typedWord = session.getTypedWord();
        boolean composing = session.isComposingWord();
        ArrayList<SuggestedWord> words = new ArrayList<>();
        if (composing) {
            words.add(new SuggestedWord(typedWord, "", Integer.MAX_VALUE, SuggestedWord.KIND_TYPED,
                    DictionaryBase.DICTIONARY_TYPED, -1, -1));
        }
        Locale locale = dictionaryFacilitator.getLocale() != null ? dictionaryFacilitator.getLocale() : Locale.getDefault();
        boolean capitalize = composing ? session.isFirstCharCapitalized()
                : list.isSentenceStart || keyboardShiftState != 0;
        boolean allCaps = composing && session.size() > 1 && session.isAllUpperCase();
        Set<String> added = new HashSet<>();
        added.add(typedWord);
        for (SuggestedWord word : list) {
            String text = allCaps ? word.word.toUpperCase(locale)
                    : capitalize && !word.word.isEmpty()
                    ? word.word.substring(0, 1).toUpperCase(locale) + word.word.substring(1) : word.word;
            if (!added.add(text) || text.equalsIgnoreCase(session.getRejectedSuggestion())) {
                continue;
            }
            words.add(text.equals(word.word) ? word : new SuggestedWord(text, word.prevWordsContext,
                    word.score, word.kind, word.source, word.secondWordIndex, word.autoCommitConfidence));
        }
        boolean typedWordValid = composing && (isValidWord(typedWord) || isValidWord(typedWord.toLowerCase(locale)));
        // A word whose correction was taken back is left as typed.
        boolean autoCorrect = composing && !typedWordValid && list.willAutoCorrect && words.size() > 1
                && settings.correctionEnabled && session.getRejectedSuggestion() == null;
        SuggestedWords suggestedWords = new SuggestedWords(words, typedWordValid, autoCorrect, false, false, !composing);
        suggestedWords.sequenceNumber = sequenceNumber;
        return suggestedWords;
    }

    protected SuggestionList getSuggestions(SuggestionSession session, InputConnectionWrapper ic,
            SuggestionResult inputWord, ProximityInfo proximityInfo, SuggestionSettings settings,
            int sessionId) {
        return dictionaryFacilitator.getSuggestions(session.getComposedData(), inputWord, proximityInfo,
                settings, sessionId);
    }

    public boolean isValidWord(String word) {
        return dictionaryFacilitator.isValidWord(word);
    }

    public boolean canAddToDictionary() {
        return dictionaryFacilitator.getWriter(writerType) != null;
    }

    /**
     * Adds a word the user asked for to the learning dictionary.
     */
    public void addWord(String word, String typedWord) {
        DictionaryWriter writer = dictionaryFacilitator.getWriter(writerType);
        if (writer != null) {
            writeWord(writer, typedWord, null, word);
        }
    }

    /**
     * Learns a committed word after the previous words of the result. A word capitalized at the
     * start of a sentence is learned as the auto-capitalization's.
     */
    public boolean learnWord(String word, SuggestionResult result, String typedWord) {
        DictionaryWriter writer = dictionaryFacilitator.getWriter(writerType);
        if (writer == null || word == null || word.isEmpty()) {
            return false;
        }
        boolean wasAutoCap = result.getPreviousWords().isSentenceStart()
                && Character.isUpperCase(word.codePointAt(0));
        writeWordWithTime(writer, typedWord, result, word, wasAutoCap);
        return true;
    }

    protected void writeWord(DictionaryWriter writer, String typedWord, SuggestionResult previousWords,
            String word) {
        writer.addWord(word);
    }

    protected void writeWordWithTime(DictionaryWriter writer, String typedWord,
            SuggestionResult previousWord, String word, boolean wasAutoCap) {
        writer.addWord(previousWord.getPreviousWords(), word, wasAutoCap,
                (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * Whether the word was learned right after the previous word.
     */
    public boolean isKnownPhrase(String previousWord, SuggestionResult result, String word) {
        return dictionaryFacilitator.isKnownPhrase(previousWord, word);
    }

    /**
     * Forgets the word after the previous word, or the word itself when there is none.
     */
    public void removeLearnedWord(String previousWord, SuggestionResult result, String word) {
        dictionaryFacilitator.removeLearnedWord(writerType, previousWord, word);
    }

    public void load(Locale locale, SessionInfo info) {
        dictionaryFacilitator.updateLocale(locale, info);
    }

    public void setLocale(Locale locale) {
        dictionaryFacilitator.updateLocale(locale, dictionaryFacilitator.getDictInfo());
    }

    /**
     * A setting of the language subTypeLocale changed: its dictionaries are read again.
     */
    public void onSettingChanged(String key, String subTypeLocale) {
        Locale locale = dictionaryFacilitator.getLocale();
        if (locale != null && (subTypeLocale == null || locale.toString().equals(subTypeLocale))) {
            dictionaryFacilitator.reload();
        }
    }

    /**
     * Writes out what was learned.
     */
    public void close() {
        dictionaryFacilitator.flush();
    }

    /**
     * Reads a word list file as the dictionary of the given type, such as a downloaded "main".
     */
    public void loadDictionary(String path, String type) {
        dictionaryFacilitator.loadWordList(path, type);
    }

    /**
     * Opens a learning dictionary file under the given type.
     */
    public void loadUserDictionary(String path, String type) {
        dictionaryFacilitator.loadUserDictionary(path, type);
    }

    /**
     * Chooses the dictionary type that added and learned words go to.
     */
    public void selectType(String type) {
        writerType = type;
    }

    public boolean hasType(String type) {
        return dictionaryFacilitator.getDictionary(type) != null;
    }

    public boolean isReady() {
        return dictionaryFacilitator.getDictionary(DictionarySource.TYPE_MAIN) != null;
    }

    public String getEngineName() {
        return getClass().getSimpleName();
    }
}
