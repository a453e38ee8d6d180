/*
 * Tests the default suggestion engine on a started keyboard in English: completion, correction on
 * space, case following and a learned word. A direct buildResult call covers a language written
 * without spaces. Each test first enables the keyboard and ends by switching back to en_US, so a
 * language set in one test does not carry into the next.
 */
package com.android.inputmethod.core.transliteration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.engine.SuggestionResult;
import com.android.inputmethod.latin.LastComposedWord;
import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.input.InputManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultSuggestionEngineTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void enable() {
        KeyboardHost.enableKeyboard(app);
    }

    @After
    public void backToEnglish() {
        KeyboardHost.useLanguage("en_US");
    }

    /**
     * Waits until the first suggestion equals the typed text, so that the list read next belongs
     * to the latest keys and not to an earlier state.
     */
    private static List<String> suggestionsFor(String typed) {
        assertTrue(typed, KeyboardHost.settle(() -> !KeyboardHost.suggestions().isEmpty()
                && KeyboardHost.suggestions().get(0).equals(typed)));
        return KeyboardHost.suggestions();
    }

    @Test
    public void typedWordIsCompletedAndCorrectedOnSpace() {
        KeyboardHost host = KeyboardHost.start();
        host.type("hel");
        // The typed text comes first, followed by completions.
        assertEquals(Arrays.asList("hel", "hello", "help", "he", "her", "hey"), suggestionsFor("hel"));
        host.type("lp");
        // "hellp" is not a word, so corrections follow the typed text.
        assertEquals(Arrays.asList("hellp", "hello", "help"), suggestionsFor("hellp"));
        host.tap(' ');
        // Space commits the first correction, "hello", in place of the typed text.
        assertEquals("hello ", host.text());
    }

    @Test
    public void suggestionsFollowTheTypedCaseAndALearnedWordIsKeptAsTyped() {
        KeyboardHost host = KeyboardHost.start();
        host.tap(-1);
        host.type("hel");
        // After tap(-1) the typed text and its completions are capitalised.
        assertEquals(Arrays.asList("Hel", "Hello", "Help"), suggestionsFor("Hel").subList(0, 3));
        host.tap(' ');
        host.type("hellp");
        suggestionsFor("hellp");
        // What the add-to-dictionary hint does for the word.
        InputManager.getInstance().getKeyboardState().addToUserDictionary("hellp");
        host.type("s");
        // The learned "hellp" is now a known prefix, so "hellps" comes first as typed.
        assertEquals(Arrays.asList("hellps"), suggestionsFor("hellps").subList(0, 1));
        host.tap(-5);
        // tap(-5) takes the word back to "hellp".
        assertTrue(suggestionsFor("hellp").size() >= 1);
        host.tap(' ');
        // Because it has been learned, space keeps "hellp" instead of correcting it to "hello".
        assertTrue(host.text(), host.text().endsWith(" hellp "));
        host.type("hel");
        // The learned word is now offered as a completion of "hel".
        assertTrue(suggestionsFor("hel").contains("hellp"));
    }

    @Test
    public void withoutSpacesTheLastCommitIsTheContext() {
        KeyboardHost.useLanguage("th");
        DefaultSuggestionEngine engine = new DefaultSuggestionEngine(app, new DictionarySource(app));
        KeyboardHost.start();
        // In Thai the last committed word serves as context, so "ok" becomes both the input and
        // the previous word at index 1.
        SuggestionResult afterCommit = engine.buildResult(null,
                new LastComposedWord(0, "ok", "ok", " ", null, 0), null);
        assertEquals("ok", afterCommit.getInput());
        assertEquals("ok", afterCommit.getPreviousWords().getWordAt(1));
        // An empty last word gives no previous words, while a null one marks the start of a
        // sentence.
        assertEquals(0, engine.buildResult(null, LastComposedWord.EMPTY, null).getPreviousWords().size());
        assertTrue(engine.buildResult(null, null, null).getPreviousWords().isSentenceStart());
    }
}
