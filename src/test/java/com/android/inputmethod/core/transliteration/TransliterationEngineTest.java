/*
 * Checks that after a switch to Hindi the keyboard uses the TransliterationEngine and offers Hindi
 * script for Latin typing. The typed Latin word stays first, followed by the Hindi word.
 */
package com.android.inputmethod.core.transliteration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.input.InputManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransliterationEngineTest {

    @After
    public void backToEnglish() {
        KeyboardHost.useLanguage("en_US");
    }

    @Test
    public void afterSwitchingToHindiTypedLatinWordsAreOfferedInHindi() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        KeyboardHost host = KeyboardHost.start();
        KeyboardHost.useLanguage("hi");
        // The editor is entered again, as Android does: the input engines follow the language.
        host.ime.getInputMethod().startInput(host.edit.onCreateInputConnection(new EditorInfo()), host.editorInfo);
        host.ime.onStartInputView(host.editorInfo, false);
        // The engine name shows that restarting input put the new language into effect.
        assertEquals("TransliterationEngine", InputManager.getInstance().getSuggestionEngine().getEngineName());

        host.type("namaste");
        assertTrue(KeyboardHost.settle(() -> KeyboardHost.suggestions().contains("नमस्ते")));
        // The exact list: the typed Latin text, then its Hindi form.
        assertEquals(Arrays.asList("namaste", "नमस्ते"), KeyboardHost.suggestions());
        host.tap(' ');
        host.type("thanks");
        // The second word, after the space, is looked up on its own and gets its own Hindi word.
        assertTrue(KeyboardHost.settle(() -> KeyboardHost.suggestions().contains("धन्यवाद")));
    }
}
