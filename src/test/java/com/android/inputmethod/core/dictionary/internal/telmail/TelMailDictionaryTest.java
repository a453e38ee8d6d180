/*
 * Tests the dictionary that learns phone numbers and mail addresses. Each dictionary is a text
 * file of word|#|count lines ending in CRLF, opened with a type name, "phone" or "mail". addWord
 * checks and normalises a word, getSuggestionResults returns stored words that match a prefix,
 * most used first, and for mail it adds fixed domain completions after them. writeDictionary, or
 * the end of input on the keyboard, saves the file. The first test runs this cycle through the
 * keyboard host; the others call TelMailDictionary directly.
 */
package com.android.inputmethod.core.dictionary.internal.telmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.input.InputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelMailDictionaryTest {
    private static final int MAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    /**
     * Domain completions in the order they follow any stored matches.
     */
    private static final List<String> DOMAINS = Arrays.asList("@yahoo.com", "@gmail.com", "@outlook.com");

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mailFieldLearnsItsAddressCompletesItAtTheNextStartAndForgetsIt() {
        KeyboardHost.enableKeyboard(app);
        File file = new File(app.getFilesDir(), "dicts/mail.txt");
        KeyboardHost first = KeyboardHost.start(MAIL);
        first.ime.getCurrentInputConnection().commitText("bob@example.com", 1);
        // Ending input writes the learned address, with a count of 1, to dicts/mail.txt.
        first.ime.onFinishInput();
        // settle polls the condition until the file holds exactly that line.
        assertTrue(KeyboardHost.settle(() -> read(file).equals("bob@example.com|#|1\r\n")));

        // A new start reads the file again, so "bo" matches the address learned in the previous
        // session.
        KeyboardHost next = KeyboardHost.start(MAIL);
        next.type("bo");
        assertTrue(KeyboardHost.settle(() -> !KeyboardHost.suggestions().isEmpty()));
        List<String> expected = new ArrayList<>(Collections.singletonList("bob@example.com"));
        expected.addAll(DOMAINS);
        assertEquals(expected, KeyboardHost.suggestions());

        // As the delete popup of a suggestion does; the flush at the end of input writes it out.
        InputManager.getInstance().addWord("mail", "bob@example.com");
        // Ending input flushes the removal, which leaves the file empty.
        next.ime.onFinishInput();
        assertTrue(KeyboardHost.settle(() -> read(file).isEmpty()));
    }

    @Test
    public void phoneNumbersAreKeptAsDigitsAndOfferedMostUsedFirst() {
        String path = new File(app.getFilesDir(), "p/phone.txt").getPath();
        TelMailDictionary phone = new TelMailDictionary(path, "phone");
        // Dashes and spaces are dropped, so this is stored as 5551234.
        assertTrue(phone.addWord("555-12 34"));
        assertTrue(phone.addWord("5559999"));
        // "5559999" and "555 9999" normalise to the same number, which now has a count of 2; that
        // is why it comes before 5551234.
        assertTrue(phone.addWord("555 9999"));
        // Letters make the number invalid, so it is refused.
        assertFalse(phone.addWord("555-CALL"));
        // A number of 64 fives is refused, so a long enough number fails the length check.
        assertFalse(phone.addWord(new String(new char[64]).replace('\0', '5')));
        // The query "555-" is normalised the same way and matches both numbers.
        assertEquals(Arrays.asList("5559999", "5551234"), words(phone.getSuggestionResults("555-")));

        for (int i = 0; i < 9; i++) {
            phone.addWord("777000" + i);
        }
        // All nine numbers match "777", but only 8 are returned.
        assertEquals(8, words(phone.getSuggestionResults("777")).size());
        phone.writeDictionary();
        TelMailDictionary again = new TelMailDictionary(path, "phone");
        // Reloading from the file keeps the counts, so the order is the same as before.
        assertEquals(Arrays.asList("5559999", "5551234"), words(again.getSuggestionResults("555")));
        assertTrue(again.removeWord("5559999"));
        // A second removal returns false because the word is already gone.
        assertFalse(again.removeWord("5559999"));
        assertEquals(Collections.singletonList("5551234"), words(again.getSuggestionResults("555")));
    }

    @Test
    public void mailAddressesAreCheckedDomainsFollowAndTheFileIsReadUpToABrokenLine() throws IOException {
        File file = new File(app.getFilesDir(), "m/mail.txt");
        TelMailDictionary mail = new TelMailDictionary(file.getPath(), "mail");
        assertFalse(mail.addWord("not an address"));
        // An @ alone is not enough: "bob@localhost" is refused as well.
        assertFalse(mail.addWord("bob@localhost"));
        assertTrue(mail.addWord("ann.lee@mail.example.org"));
        SuggestedWords suggestions = mail.getSuggestionResults("ann");
        assertEquals("ann.lee@mail.example.org", suggestions.getWord(0));
        // The stored address is a full word, while the domain at index 1 is marked as a
        // continuation of the typed text.
        assertFalse(suggestions.getInfo(0).isContinuation);
        assertTrue(suggestions.getInfo(1).isContinuation);
        // With no stored match, the domains alone are returned.
        assertEquals(DOMAINS, words(mail.getSuggestionResults("zed")));
        // Whitespace gives no results, not even the domains.
        assertTrue(words(mail.getSuggestionResults("  ")).isEmpty());
        assertTrue(TelMailDictionary.isMailDomain("@gmail.com"));
        assertFalse(TelMailDictionary.isMailDomain("ann.lee@mail.example.org"));

        assertTrue(mail.removeWord("ann.lee@mail.example.org"));
        mail.writeDictionary();
        // The removal was written, so a fresh load offers only the domains for "ann".
        assertEquals(DOMAINS, words(new TelMailDictionary(file.getPath(), "mail").getSuggestionResults("ann")));

        // Reading stops at the first line without the separator, so the entry after "broken" is
        // never loaded.
        Files.write(file.toPath(), "a@b.co|#|3\r\nbroken\r\nc@d.co|#|1\r\n".getBytes(StandardCharsets.UTF_8));
        TelMailDictionary read = new TelMailDictionary(file.getPath(), "mail");
        assertEquals("a@b.co", read.getSuggestionResults("a").getWord(0));
        assertEquals(DOMAINS, words(read.getSuggestionResults("c")));
    }

    private static List<String> words(SuggestedWords suggestions) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            words.add(suggestions.getWord(i));
        }
        return words;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "<none>";
        }
    }
}
