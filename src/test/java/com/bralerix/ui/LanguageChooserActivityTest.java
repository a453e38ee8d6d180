/*
 * Covers the Languages screen from the launcher's tile. The test turns on three languages by
 * tapping their rows and checks the active locale list. It then cycles through them with the
 * language key, typing in each one, including Zhuyin input composed as pinyin and the Zhuyin keys'
 * symbols mode.
 */
package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.android.inputmethod.pinyin.PinyinEngine;
import com.bralerix.KeyboardHost;
import com.bralerix.subtype.LanguageDataManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Languages screen of the launcher: the languages it offers, turned on by a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChooserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chineseAndKoreanAreTurnedOnOnTheLanguagesScreenAndTyped() {
        // The keyboard must be enabled; otherwise the launcher's tiles lead elsewhere than this
        // screen.
        KeyboardHost.enableKeyboard(app);
        PrimaryActivity launcher = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        launcher.findViewById(R.id.language).performClick();
        Activity screen = Robolectric.buildActivity(LanguageChooserActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // Finds each row by a linear search over the adapter's items, then clicks it as a list tap
        // would.
        for (String name : new String[] {"中文 (中国)", "한국어", "中文 (台灣)"}) {
            int position = 0;
            while (!name.equals(list.getAdapter().getItem(position))) {
                position++;
            }
            list.performItemClick(null, position, position);
        }
        LanguageDataManager languages = LanguageDataManager.getInstance();
        // Locales are listed in the order they were turned on, after English.
        assertEquals("[en_US, zh_CN, ko, zh_TW]", languages.getActiveLocales().toString());

        // The language key goes through them and back to English; each types.
        KeyboardHost h = KeyboardHost.start();
        KeyboardHost.closePops();
        // Each touch moves to the next active locale in the list order, then back to English after
        // the last.
        h.touch(-15);
        KeyboardHost.closePops();
        assertEquals("zh_CN", languages.getCurrentSubtype().getLocale());
        h.type("ni ");
        h.touch(-15);
        KeyboardHost.closePops();
        assertEquals("ko", languages.getCurrentSubtype().getLocale());
        h.type("an ");
        h.touch(-15);
        KeyboardHost.closePops();
        assertEquals("zh_TW", languages.getCurrentSubtype().getLocale());
        h.type("ㄋㄧˇ");
        // The Zhuyin keys compose pinyin with a tone number, shown in the composing view.
        assertEquals("ni3", PinyinEngine.getInstance().getComposingView().getText().toString());
        assertEquals("ni an ㄋㄧˇ", h.text());

        // The Zhuyin keys' mode key brings the symbols, whose ABC brings the Zhuyin keys back.
        h.touch(-3);
        h.type("1");
        h.touch(-3);
        h.type("ㄅ");
        assertEquals("ni an ㄋㄧˇ1ㄅ", h.text());
        h.touch(-15);
        KeyboardHost.closePops();
        assertEquals("en_US", languages.getCurrentSubtype().getLocale());
    }
}
