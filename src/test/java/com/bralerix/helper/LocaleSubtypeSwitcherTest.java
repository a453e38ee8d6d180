/*
 * Checks that the keyboard's current language follows a change of the system locale, and that
 * ticks on the language board turn languages on. systemLanguageBecomes changes the Robolectric
 * qualifiers, sends the locale-changed broadcast and idles the keyboard host before reading the
 * current subtype's locale. Each call therefore sees the result of one change. The board test
 * works on a ChooseLanguageView's grid and its second child. SelectedSubtypes holds the ticks
 * until that child confirms them.
 */
package com.bralerix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bralerix.KeyboardHost;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.widget.ChooseLanguageView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard's languages: following the system language, and the languages ticked on the
 * language board.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleSubtypeSwitcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String systemLanguageBecomes(String qualifiers) {
        // The qualifiers change the configuration, and the broadcast is what the keyboard reacts
        // to. idle() lets that handling run before the locale is read.
        RuntimeEnvironment.setQualifiers(qualifiers);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        KeyboardHost.idle();
        return LanguageDataManager.getInstance().getCurrentSubtype().getLocale();
    }

    @Test
    public void systemLanguageChangeSwitchesTheKeyboard() {
        KeyboardHost.start();
        LanguageDataManager languages = LanguageDataManager.getInstance();
        // Starting from en_US makes the first change, to hi, visible.
        languages.setCurrentSubtype(languages.findByLocale("en_US"));
        // No keyboard for Hindi in India: the Hindi keyboard, by its language.
        assertEquals("hi", systemLanguageBecomes("hi-rIN"));
        // A language the keyboard lacks leaves it as it is.
        assertEquals("hi", systemLanguageBecomes("fr-rFR"));
        // The exact locale comes before another of its language.
        assertEquals("en_IN", systemLanguageBecomes("en-rIN"));
    }

    @Test
    public void languageBoardTurnsOnTheTickedLanguages() {
        LanguageDataManager languages = LanguageDataManager.getInstance();
        ChooseLanguageView board = new ChooseLanguageView(app);
        GridView grid = (GridView) board.getChildAt(0);
        ListAdapter adapter = grid.getAdapter();
        InputSubtype picked = null;
        View label = null;
        // Looks for the first language that is neither the "more" entry nor already active. label
        // keeps the last view read, which is the picked one's, because the loop stops once picked
        // is set. If no entry qualifies, picked stays null and label is the last entry's.
        for (int i = 0; i < adapter.getCount() && picked == null; i++) {
            label = adapter.getView(i, null, grid).findViewById(R.id.tv_language_name);
            InputSubtype subtype = (InputSubtype) label.getTag();
            if (!"more".equals(subtype.getLocale()) && !languages.getActiveSubtypes().contains(subtype)) {
                picked = subtype;
            }
        }
        // The first click ticks the language and the second unticks it. The third leaves it ticked
        // for the confirm below.
        label.performClick();
        assertTrue(SelectedSubtypes.getInstance().getSubtypes().contains(picked));
        label.performClick();
        assertFalse(SelectedSubtypes.getInstance().getSubtypes().contains(picked));
        label.performClick();

        // The second child confirms: the ticked language becomes active and the selection is
        // emptied.
        board.getChildAt(1).performClick();
        assertTrue(languages.getActiveSubtypes().contains(picked));
        assertTrue(SelectedSubtypes.getInstance().getSubtypes().isEmpty());
    }
}
