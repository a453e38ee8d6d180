/*
 * Tests TelexComposer, which applies Telex keys to a composing buffer one key at a time: doubled
 * letters add marks, w adds a horn or breve, and the tone keys set, move or clear the tone on the
 * right vowel of the syllable. The last test runs the vi_TELEX language on a started keyboard and
 * restores the earlier subtype in finally.
 */
package com.android.inputmethod.vietnamese;

import static org.junit.Assert.assertEquals;

import com.bralerix.KeyboardHost;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelexComposerTest {
    private static String type(String keys) {
        // A single builder is shared by all keys, so each key acts on what the earlier keys made.
        StringBuilder composing = new StringBuilder();
        for (char key : keys.toCharArray()) {
            TelexComposer.handleKey(key, composing);
        }
        return composing.toString();
    }

    @Test
    public void typedKeysBecomeVietnameseText() {
        assertEquals("tiếng", type("tieengs"));
        assertEquals("đ", type("dd"));
        assertEquals("â", type("aa"));
        // The second s removes the tone and is kept as a letter.
        assertEquals("as", type("ass"));
    }

    @Test
    public void toneLandsOnTheRightVowelOfTheSyllable() {
        assertEquals("ngoài", type("ngoaif"));
        assertEquals("việt", type("vieetj"));
        // a circumflex typed after the tone keeps the tone
        assertEquals("kế", type("kese"));
        // The tone set before ee becomes ê stays on the ê.
        assertEquals("tiếng", type("tiengse"));
        assertEquals("muộn", type("muonjo"));
    }

    @Test
    public void toneTableGivesTheToneThatWasTyped() {
        assertEquals("buỏm", type("buomr"));
        assertEquals("quẽnh", type("quenhx"));
        // The tone key sets the tone that was typed, here x on uo.
        assertEquals("tuõi", type("tuoix"));
        assertEquals("tuõng", type("tuongx"));
        assertEquals("ruòu", type("ruouf"));
    }

    @Test
    public void wAddsHornOrBreve() {
        assertEquals("ư", type("w"));
        assertEquals("ă", type("aw"));
        // w after ua puts the horn on the u, giving mưa.
        assertEquals("mưa", type("muaw"));
        assertEquals("tươ", type("tuow"));
        assertEquals("thuở", type("thuorw"));
    }

    @Test
    public void repeatedKeyUndoesItsMark() {
        // A third d undoes the stroke and leaves the plain dd.
        assertEquals("dd", type("ddd"));
        assertEquals("w", type("ww"));
        // z clears the tone that s set.
        assertEquals("a", type("asz"));
    }

    @Test
    public void onTheKeyboardTheVietnameseTelexLanguageComposesVietnameseText() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        LanguageDataManager languages = LanguageDataManager.getInstance();
        InputSubtype before = languages.getCurrentSubtype();
        try {
            assertEquals(new InputSubtype("vi_TELEX"), languages.findByLocale("vi_TELEX"));
            KeyboardHost.useLanguage("vi_TELEX");
            KeyboardHost h = KeyboardHost.start();
            h.type("tieengs dd aa");
            assertEquals("tiếng đ â", h.text());
        } finally {
            // Restoring the subtype keeps vi_TELEX from carrying into other tests.
            languages.setCurrentSubtype(before);
        }
    }
}
