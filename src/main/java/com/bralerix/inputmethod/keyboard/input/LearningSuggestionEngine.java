/*
 * Picks a suggestion source per field: suggest checks the EditTextController's editor info and
 * sends phone fields to the phone dictionary, then mail fields to the mail dictionary, and all
 * other fields to the wrapped engine. Phone and mail lookups pass the field's full text from
 * InputManager to a TelMailDictionary and give null when the lookup returns no dictionary.
 * addUserWord fills the same two dictionaries, and every other call goes to the wrapped engine
 * unchanged.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.dictionary.internal.telmail.TelMailDictionary;
import com.android.inputmethod.core.engine.SessionInfo;
import com.android.inputmethod.core.engine.SuggestionEngine;
import com.android.inputmethod.core.engine.SuggestionResult;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.LastComposedWord;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;

import java.util.Locale;

/**
 * Wraps another SuggestionEngine and forwards everything to it except suggestions for phone and
 * mail fields, which come from the "phone" and "mail" dictionaries.
 */
public class LearningSuggestionEngine extends SuggestionEngine {

    /**
     * Receives every overridden call except the phone and mail cases of suggest.
     */
    private SuggestionEngine delegate;
    /**
     * The same source handed to the superclass; the phone and mail dictionaries are looked up in
     * it by name.
     */
    private DictionarySource dictionaries;

    LearningSuggestionEngine(DictionarySource dictionaries,
                             SuggestionEngine engine) {
        super(dictionaries);
        this.delegate = engine;
        this.dictionaries = dictionaries;
    }

    /**
     * Queries with the field's whole text, not just the word at the cursor; null when there is no
     * phone dictionary.
     */
    private SuggestedWords getPhoneSuggestions(EditorInfo info) {
        TelMailDictionary dictionary = getPhoneDictionary();
        return dictionary == null ? null : dictionary.
                getSuggestionResults(InputManager.getInstance().getFullText(info));
    }

    private SuggestedWords getMailSuggestions(EditorInfo info) {
        TelMailDictionary dictionary = getMailDictionary();
        return dictionary == null ? null : dictionary.
                getSuggestionResults(InputManager.getInstance().getFullText(info));
    }

    private TelMailDictionary getPhoneDictionary() {
        // Whatever is registered under "phone" must be a TelMailDictionary or the cast throws
        // ClassCastException; a null lookup passes through the cast as null.
        return (TelMailDictionary) this.dictionaries.getDictionary("phone");
    }

    private TelMailDictionary getMailDictionary() {
        return (TelMailDictionary) this.dictionaries.getDictionary("mail");
    }

    @Override
    public void loadDictionary(String path, String source) {
        this.delegate.loadDictionary(path, source);
    }

    @Override
    public void loadUserDictionary(String user, String source) {
        this.delegate.loadUserDictionary(user, source);
    }

    @Override
    public void selectType(String type) {
        this.delegate.selectType(type);
    }

    @Override
    public boolean hasType(String type) {
        return this.delegate.hasType(type);
    }

    @Override
    public boolean isValidWord(String word) {
        return this.delegate.isValidWord(word);
    }

    @Override
    public void setLocale(Locale locale) {
        this.delegate.setLocale(locale);
    }

    @Override
    public SuggestedWords suggest(SuggestionSession session,
                            InputConnectionWrapper connection, SuggestionResult builder,
                            ProximityInfo proximityInfo, int[] flags, int keyboardShiftState, int sequenceNumber) {
        EditTextController controller = EditTextController.getInstance();
        if (InputTypeUtils.isPhoneInput(controller.getEditorInfo())) {
            return this.getPhoneSuggestions(controller.getEditorInfo());
        } else if (InputTypeUtils.isMailInput()) {
            return this.getMailSuggestions(controller.getEditorInfo());
        } else {
            return this.delegate.suggest(session, connection, builder, proximityInfo, flags,
                    keyboardShiftState, sequenceNumber);
        }
    }

    @Override
    public boolean learnWord(String seq, SuggestionResult result, String dictType) {
        return this.delegate.learnWord(seq, result, dictType);
    }

    @Override
    public void removeLearnedWord(String locale, SuggestionResult result, String dictType) {
        this.delegate.removeLearnedWord(locale, result, dictType);
    }

    @Override
    public SuggestionResult buildResult(SuggestionSession session, LastComposedWord dictionaryInfo,
                                          InputConnectionWrapper connectionWrapper) {
        return this.delegate.buildResult(session, dictionaryInfo, connectionWrapper);
    }

    @Override
    public void load(Locale locale, SessionInfo session) {
        this.delegate.load(locale, session);
    }

    @Override
    public boolean canAddToDictionary() {
        return this.delegate.canAddToDictionary();
    }

    @Override
    public void addWord(String word, String typedWord) {
        this.delegate.addWord(word, typedWord);
    }

    @Override
    public boolean isKnownPhrase(String previousWord, SuggestionResult result, String word) {
        return this.delegate.isKnownPhrase(previousWord, result, word);
    }

    @Override
    public void onSettingChanged(String key, String subTypeLocale) {
        this.delegate.onSettingChanged(key, subTypeLocale);
    }

    @Override
    public boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public String getEngineName() {
        return this.delegate.getEngineName();
    }

    @Override
    public void close() {
        this.delegate.close();
    }

    /**
     * Adds the word to the phone or mail dictionary by domain; any other domain, or a missing
     * dictionary, is ignored.
     */
    public void addUserWord(String word, String domain) {
        if ("phone".equals(domain)) {
            TelMailDictionary dictionary = getPhoneDictionary();
            if (dictionary != null) {
                dictionary.addWord(word);
            }
        } else if ("mail".equals(domain)) {
            TelMailDictionary dictionary = getMailDictionary();
            if (dictionary != null) dictionary.addWord(word);
        }
    }
}
