package com.android.inputmethod.core.transliteration;

import android.content.Context;
import android.os.SystemClock;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.dictionary.internal.writer.DictionaryWriter;
import com.android.inputmethod.core.suggest.SuggestionResult;
import com.android.inputmethod.core.suggest.words.SuggestionList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.DictionaryInfo;
import com.android.inputmethod.latin.PreviousWords;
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
        super(context, source);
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
    public SuggestionResult getSuggestionResult(SuggestionSession session, DictionaryInfo info,
            InputConnectionWrapper ic) {
        // The service registered for SERVICE_SETTING must be a KeyboardSettings, or this cast
        // throws.
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (settings.isSpaceLanguage()) {
            // Previous words are read from the input connection
            int count = session.isComposingWord() ? 2 : 1;
            // One extra previous word is read while a word is still being composed.
            return new SuggestionResult(ic.getPreviousWords(settings.getWordSeparators(), count));
        } else if (info != null) {
            // Without word separators, the info text serves both as the input and as the only
            // previous word.
            return new SuggestionResult(info.text,
                    new PreviousWords(new PreviousWords.WordInfo[]{new PreviousWords.WordInfo(info.text)}));
        } else {
            return new SuggestionResult(
                    DictionaryInfo.NONE == info ? PreviousWords.createEmpty(0) : PreviousWords.DEFAULT);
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
            // Thread time in milliseconds is narrowed to int before it is stored.
            int eventTime = (int)SystemClock.currentThreadTimeMillis();
            writer.addWord(previousWord.getPreviousWords(),
                    word, wasAutoCap, eventTime);
        }
    }
}
