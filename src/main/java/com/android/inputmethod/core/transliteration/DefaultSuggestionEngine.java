package com.android.inputmethod.core.transliteration;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.dictionary.internal.writer.DictionaryWriter;
import com.android.inputmethod.core.engine.SuggestionEngine;
import com.android.inputmethod.core.engine.SuggestionResult;
import com.android.inputmethod.core.engine.suggestion.SuggestionList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.LastComposedWord;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.bralerix.inputmethod.keyboard.input.InputConnectionWrapper;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

/**
 * Suggestion engine that passes lookups straight to the dictionary facilitator and builds the
 * previous-word context according to whether the language separates words with spaces.
 */
public class DefaultSuggestionEngine extends SuggestionEngine {

    public DefaultSuggestionEngine(Context context, DictionarySource source) {
        super(source);
    }

    @Override
    protected SuggestionList getSuggestions(SuggestionSession session,
            InputConnectionWrapper ic, SuggestionResult inputWord,
            ProximityInfo proximityInfo, SuggestionSettings settings,
            int sessionId) {
        return dictionaryFacilitator.getSuggestions(session.getComposedData(),
                inputWord, proximityInfo, settings, sessionId);
    }

    @Override
    public SuggestionResult buildResult(SuggestionSession session, LastComposedWord info,
            InputConnectionWrapper ic) {
        // The service registered for SERVICE_SETTING must be a KeyboardSettings, or this cast
        // throws.
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (settings.isSpaceLanguage()) {
            // Previous words are read from the input connection
            int count = session.isComposingWord() ? 2 : 1;
            // One extra previous word is read while a word is still being composed.
            return new SuggestionResult(ic.getSuggestedWords(settings.getWordSeparators(), count));
        } else if (info != null && LastComposedWord.EMPTY != info) {
            // Without word separators, the info text serves both as the input and as the only
            // previous word.
            return new SuggestionResult(info.committedWord,
                    new InputSequence(new InputSequence.WordInfo[]{new InputSequence.WordInfo(info.committedWord)}));
        } else {
            return new SuggestionResult(
                    LastComposedWord.EMPTY == info ? InputSequence.createEmpty(0) : InputSequence.DEFAULT);
        }
    }

    @Override
    protected void writeWord(DictionaryWriter writer, String typedWord, SuggestionResult previousWords,
            String word) {
        // Only the word itself is added; the typed form and the previous-word context are ignored.
        writer.addWord(word);
    }

    @Override
    protected void writeWordWithTime(DictionaryWriter writer, String typedWord,
            SuggestionResult previousWord, String word, boolean wasAutoCap) {
        // Nothing is recorded unless the previous-word slot at index 1 is non-empty.
        if (!"".equals(previousWord.getPreviousWords().getWordAt(1))) {
            // Wall-clock time in seconds fits an int.
            int eventTime = (int) (System.currentTimeMillis() / 1000);
            writer.addWord(previousWord.getPreviousWords(),
                    word, wasAutoCap, eventTime);
        }
    }
}
