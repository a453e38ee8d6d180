/*
 * Tests ZhuyinMappingConverter, which turns Zhuyin text into a reading with tone digits and
 * apostrophe separators, and the zh_TW composing built on it. Each test switches to zh_TW and
 * starts a host before using the converter, and the teardown goes back to en_US. The tests check
 * the typed Zhuyin in the editor, the reading in the composing view, deleting, space, and picking
 * the typed word on the suggestion strip.
 */
package com.android.inputmethod.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.inputmethod.pinyin.PinyinEngine;
import com.bralerix.KeyboardHost;
import com.bralerix.widget.SuggestionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZhuyinMappingConverterTest {

    @After
    public void backToEnglish() {
        KeyboardHost.useLanguage("en_US");
    }

    @Test
    public void startingInTraditionalChineseLoadsTheReadingsOfZhuyinText() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        KeyboardHost.useLanguage("zh_TW");
        KeyboardHost.start();

        int[] pieces = new int[6];
        // The x is not Zhuyin and leaves no trace in the reading; each syllable ends with an
        // apostrophe, and only the first has a tone digit.
        assertEquals("wa3'wa'wu'", ZhuyinMappingConverter.convertText("ㄨㄚˇㄨㄚxㄨ", pieces));
        // The call fills all six slots of pieces; these are the values it records for this input.
        assertArrayEquals(new int[]{3, 0, 3, 5, 7, 0}, pieces);
        // Empty input gives an empty reading, and pieces may be null.
        assertEquals("", ZhuyinMappingConverter.convertText("", null));

        // isInputKey accepts all four codes shown, including -5 and the space, but not a Latin
        // letter.
        assertTrue(ZhuyinMappingConverter.isInputKey(0x3105) && ZhuyinMappingConverter.isInputKey(715)
                && ZhuyinMappingConverter.isInputKey(-5) && ZhuyinMappingConverter.isInputKey(' '));
        assertFalse(ZhuyinMappingConverter.isInputKey('a'));
        assertTrue(ZhuyinMappingConverter.isSymbolKey(711));
        // isSymbolKey accepts 711 but not 0x3129, and -5 counts as neither Zhuyin nor symbol.
        assertFalse(ZhuyinMappingConverter.isSymbolKey(0x3129) || ZhuyinMappingConverter.isZhuyinOrSymbolKey(-5));
    }

    @Test
    public void typedZhuyinIsComposedWithItsReading() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        KeyboardHost.useLanguage("zh_TW");
        KeyboardHost h = KeyboardHost.start();
        h.type("ㄋㄧˇ");
        assertEquals("ㄋㄧˇ", h.text());
        // The editor shows the Zhuyin as typed, while the composing view shows its reading with
        // tone 3.
        assertEquals("ni3", PinyinEngine.getInstance().getComposingView().getText().toString());
        h.tap(-5);
        // tap(-5) removes the tone mark, and the reading loses its digit.
        assertEquals("ni", PinyinEngine.getInstance().getComposingView().getText().toString());
        h.tap(' ');
        // Space ends the composing, so the composing view is empty again.
        assertEquals("", PinyinEngine.getInstance().getComposingView().getText().toString());
    }

    @Test
    public void aZhuyinWordPickedOnTheStripEndsTheComposing() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        KeyboardHost.useLanguage("zh_TW");
        KeyboardHost h = KeyboardHost.start().showWindow();
        h.type("ㄋㄧˇ");
        KeyboardHost.settle();
        SuggestionView strip = (SuggestionView) KeyboardHost.find(h.inputView, SuggestionView.class::isInstance);
        assertEquals("ㄋㄧˇ", strip.getSuggestions().get(0).toString());
        Rect typed = strip.getItem(0).getBounds();
        // A down and an up at the same point count as a tap on the first item, the typed text.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, typed.exactCenterX(), typed.exactCenterY(), 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, typed.exactCenterX(), typed.exactCenterY(), 0));
        KeyboardHost.settle();
        assertEquals("ㄋㄧˇ", h.text());
        // The typed Zhuyin is committed unchanged and the composing is cleared.
        assertEquals("", PinyinEngine.getInstance().getComposingView().getText().toString());
    }
}
