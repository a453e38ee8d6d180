/*
 * Checks that the keyboard's lifecycle reaches the engines of the current language. A composition
 * is committed when the selection moves off it. Starting a zh_TW subtype loads reading data, and
 * finishing the editor hides and empties the Pinyin composing view. Each test swaps the subtype
 * held by the shared LanguageDataManager, so setup saves the one in force and teardown restores
 * it.
 */
package com.bralerix.inputmethod.keyboard.listener;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import com.android.inputmethod.mapping.ZhuyinMappingConverter;
import com.android.inputmethod.pinyin.PinyinEngine;
import com.bralerix.KeyboardHost;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input method's lifecycle handed to the Korean and Chinese engines of the current language.
 */
@RunWith(RobolectricTestRunner.class)
public class InputLifecycleListenerTest {
    /**
     * Subtype in force before the test, read after services are reset and the keyboard enabled;
     * restored afterwards so later tests do not inherit the language.
     */
    private InputSubtype language;

    @Before
    public void enableKeyboard() {
        KeyboardHost.freshServices(RuntimeEnvironment.getApplication());
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        language = LanguageDataManager.getInstance().getCurrentSubtype();
    }

    @After
    public void restoreLanguage() {
        LanguageDataManager.getInstance().setCurrentSubtype(language);
    }

    @Test
    public void aKoreanSyllableIsFinishedWhenTheCursorLeavesIt() {
        LanguageDataManager.getInstance().setCurrentSubtype(new InputSubtype("ko"));
        KeyboardHost h = KeyboardHost.start();
        // Cursor position 1 puts the cursor after the composed text; reported to the keyboard, the
        // span stays open from offset 0.
        h.ime.getCurrentInputConnection().setComposingText("\uD55C", 1);
        h.reportSelection();
        assertEquals(0, BaseInputConnection.getComposingSpanStart(h.edit.getText()));
        // Moving the cursor to 0 leaves the composition; the span is then gone (start -1) yet the
        // text stays, so it was committed, not deleted.
        h.edit.setSelection(0);
        h.reportSelection();
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(h.edit.getText()));
        assertEquals("\uD55C", h.text());
    }

    @Test
    public void chineseReadingsAreLoadedAndTheirComposingViewClearedWhenInputEnds() {
        LanguageDataManager.getInstance().setCurrentSubtype(new InputSubtype("zh_TW"));
        KeyboardHost h = KeyboardHost.start();
        // The converter gives this result only once reading data has been loaded by starting with
        // zh_TW.
        assertEquals("a1'", ZhuyinMappingConverter.convertText("\u311A\u02C9", null));
        PinyinEngine pinyin = PinyinEngine.getInstance();
        // Puts the engine into a composing state by hand, with visible text, so ending input has
        // something to clear.
        pinyin.setComposing(true);
        pinyin.getComposingView().setText("ni");
        pinyin.getComposingView().setVisibility(View.VISIBLE);
        h.moveTo(InputType.TYPE_CLASS_TEXT);
        assertEquals(View.GONE, pinyin.getComposingView().getVisibility());
        assertEquals("", pinyin.getComposingView().getText().toString());
    }
}
