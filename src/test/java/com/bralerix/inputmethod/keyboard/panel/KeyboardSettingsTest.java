/*
 * Checks that settings reach typing. Unchecking two boxes on a real SettingsActivity changes
 * capitalisation and double-space handling, first seen in the next editor. A per-language
 * auto-correction threshold of "0" leaves a misspelt word as typed. Typing goes through
 * KeyboardHost with settle between steps, so deferred work finishes before the next key.
 */
package com.bralerix.inputmethod.keyboard.panel;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.bralerix.KeyboardHost;
import com.bralerix.ui.SettingsActivity;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard settings service: what the user sets on the settings screen, and per language,
 * rules the typing from the next editor on.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsTest {
    /**
     * Editor type asking for sentence capitalisation, so the auto-cap setting decides each
     * sentence's first letter.
     */
    private static final int SENTENCES = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    @Before
    public void enableKeyboard() {
        KeyboardHost.freshServices(RuntimeEnvironment.getApplication());
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
    }

    @Test
    public void choicesOfTheSettingsScreenApplyFromTheNextEditor() {
        KeyboardHost h = KeyboardHost.start(SENTENCES);
        KeyboardHost.settle();
        typeTwoSentences(h);
        // Auto-cap raised both first letters and the double space became a period and a space.
        assertEquals("Hi. Ok", h.text());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ((CheckBoxPreference) fragment.findPreference("auto_cap")).setChecked(false);
        ((CheckBoxPreference) fragment.findPreference("pref_key_use_double_space_period")).setChecked(false);
        // Earlier text stays in the first editor; only the new one is read, with both settings
        // off: no capitals, two plain spaces.
        EditText next = h.moveTo(SENTENCES);
        KeyboardHost.settle();
        typeTwoSentences(h);
        assertEquals("hi  ok", next.getText().toString());
    }

    /** "hi", a double space, and "ok" once the keyboard took the end of the sentence in. */
    private static void typeTwoSentences(KeyboardHost h) {
        h.type("hi");
        h.tap(' ');
        h.tap(' ');
        // The keyboard takes in the sentence end before "ok" is typed, so its first letter depends
        // only on the setting.
        KeyboardHost.settle();
        h.type("ok");
    }

    @Test
    public void autoCorrectionSwitchedOffForTheLanguageLeavesTypedWords() {
        // Written before start so the keyboard reads it; the key is prefixed with the locale it
        // applies to.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("en_US_auto_correction_threshold", "0").commit();
        KeyboardHost h = KeyboardHost.start();
        h.type("helo");
        KeyboardHost.settle();
        h.tap(' ');
        assertEquals("helo ", h.text());
    }
}
