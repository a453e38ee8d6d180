/*
 * Routes input method lifecycle callbacks to the pinyin, zhuyin and Korean engines, according to
 * the board language that BoardManager.isLanguage reports at the moment each callback runs.
 * onStartInput first compares the current locale string with the one stored in FloatKeyboardMode.
 * Only when they differ does it store the new string, notify the Chinese engines and set the
 * suggestion engine's locale. After that it starts the per-language engines, and on a restart
 * during voice recording it passes the text before the cursor to the voice input. Callbacks with
 * nothing to forward are left empty.
 */
package com.bralerix.inputmethod.keyboard.listener;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.korean.KoreanEngine;
import com.android.inputmethod.mapping.ZhuyinMappingConverter;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.pinyin.PinyinEngine;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.listener.KeyboardEventListener;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputInfoNew;

import java.util.Locale;

/**
 * Forwards input method lifecycle events to the Chinese and Korean input engines.
 */
public class InputLifecycleListener implements KeyboardEventListener {
    @Override
    public void onBindInput() {

    }

    @Override
    public void onUnbindInput() {

    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean isRestarting) {
        // Only react to a locale change when the keyboard locale actually differs
        Locale locale = LocaleManager.getInstance().getCurrentLocale();
        // The string is built from LatinIME's resources, so it can differ from the stored one even
        // when only the resource configuration changed.
        String localeStr = LocaleUtils.getLocaleString(LatinIME.getInstance().getResources(), locale);
        if (!FloatKeyboardMode.getInstance().getLocale().equals(localeStr)) {
            FloatKeyboardMode.getInstance().setLocale(LocaleUtils.getLocaleString(LatinIME.getInstance().getResources(), locale));
            // The pinyin engine hears of a language change only if the board is "zh" when the
            // locale string changes. Switching to another language does not notify it.
            if (BoardManager.isLanguage("zh")) {
                PinyinEngine.getInstance().onLanguageChanged();
            }
            if (BoardManager.isLanguage("zh_TW")) {
                // The zhuyin mapping is loaded only on this change path, never on every start, so
                // a zh_TW session loads it once per locale switch.
                ZhuyinMappingConverter.ensureLoaded(LatinIME.getInstance());
            }
            // The suggestion engine gets the Locale object itself, not the string stored above.
            InputManager.getInstance().getSuggestionEngine().setLocale(locale);
        }
        // This runs on every start, after the locale has been brought up to date, so the engines
        // start under the new language.
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().onStartInput();
        }
        if (BoardManager.isLanguage(Locale.KOREAN.getLanguage())) {
            KoreanEngine.getInstance().startInput();
        }
        // Both conditions are required: the text is passed only for a restarted field while
        // recording is active. A fresh start or an idle recorder skips it.
        if (isRestarting && VoiceInputInfoNew.getInstance().isRecording()) {
            // Hand the text before the cursor to the running voice input
            String preText = InputManager.getInstance().getTextBeforeCursor2();
            VoiceInputInfoNew.getInstance().setTextBeforeCursor(preText);
        }
    }

    @Override
    public void onFinishInput() {
        if (BoardManager.isLanguage("zh")) {
            // The same reset(false) call is repeated in onStartInputView, onFinishInputView and
            // onConfigurationChanged, so any pinyin state is cleared at each of these points.
            PinyinEngine.getInstance().reset(false);
        }
        if (BoardManager.isLanguage(Locale.KOREAN.getLanguage())) {
            KoreanEngine.getInstance().finishInput();
        }
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean isRestarting) {
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().reset(false);
        }
        if (BoardManager.isLanguage(Locale.KOREAN.getLanguage())) {
            // Korean startInput can run twice for one field, once here and once from onStartInput.
            KoreanEngine.getInstance().startInput();
        }
    }

    @Override
    public void onSetInputView(View inputView) {
        // The view is handed over whatever the language, so the pinyin engine keeps the current
        // view even while another board is active.
        PinyinEngine.getInstance().setInputView(inputView);
    }

    @Override
    public void onFinishInputView(boolean isFinish) {
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().reset(false);
        }
        if (BoardManager.isLanguage(Locale.KOREAN.getLanguage())) {
            KoreanEngine.getInstance().finishInput();
        }
    }

    @Override
    public void onWindowShown() {
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().onWindowShown();
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        if (BoardManager.isLanguage(Locale.KOREAN.getLanguage())) {
            // The input connection is fetched fresh on each selection update instead of being
            // cached.
            KoreanEngine.getInstance().onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd, LatinIME.getInstance().getCurrentInputConnection());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().reset(false);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWindowHidden() {

    }

    @Override
    public void onInitializeInterface() {

    }

    @Override
    public void onLowMemory() {

    }
}
