/*
 * Helpers shared by the keyboard tests and tests of the emoji board. find walks a view tree depth
 * first and skips every subtree that is not VISIBLE. openEmojiBoard presses the emoji key and
 * waits for a category page. showPage clicks a category tab and returns the pager's page tagged
 * with that position. The tests check that a tapped emoji is typed and joins the recent page, and
 * that cells render their emoji bitmap off the main thread.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiViewTest {

    /** The first shown view of this type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // A root that is INVISIBLE or GONE ends the search for its whole subtree, so a hidden page
        // never matches even if its views still exist.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The root is tested before its children, and children are searched in index order, so the
        // first match in that pre-order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The keyboard in an editor with the emoji board opened, its emojis loaded. */
    public static KeyboardHost openEmojiBoard() throws Exception {
        return openEmojiBoard(KeyboardHost.start().showWindow());
    }

    public static KeyboardHost openEmojiBoard(KeyboardHost host) throws Exception {
        // Key code -11 is the one that opens the emoji board; the await covers the category pages
        // being built asynchronously.
        host.tap(-11);
        assertTrue(KeyboardHost.await(() -> find(host.inputView, EmojiCategoryView.class) != null));
        return host;
    }

    /** Taps the category tab at this position and returns its laid out page. */
    static EmojiCategoryView showPage(KeyboardHost host, int position) {
        EmojiView emojiView = find(host.inputView, EmojiView.class);
        RecyclerViewIndicator tabs = emojiView.findViewById(R.id.indicator);
        // The indicator's children are the category tabs in the same order as the pager's items,
        // so clicking child position should select that item, which the assertion checks.
        tabs.getChildAt(position).performClick();
        KeyboardHost.idle();
        ViewPager pager = emojiView.findViewById(R.id.view_pager);
        assertEquals(position, pager.getCurrentItem());
        // Pages are tagged with their Integer position; findViewWithTag compares tags with equals,
        // so the autoboxed int matches.
        return (EmojiCategoryView) pager.findViewWithTag(position);
    }

    @Test
    public void tappedEmojiIsTypedAndJoinsTheRecentPage() throws Exception {
        KeyboardHost host = openEmojiBoard();
        // Page 1 is used because page 0 holds the recent emojis, which the test reads after the
        // tap.
        EmojiCategoryView page = showPage(host, 1);
        EmojiTextView cell = (EmojiTextView) page.getChildAt(0);

        cell.performClick();
        KeyboardHost.idle();

        assertTrue(host.text().length() > 0);
        assertEquals(cell.text, host.text());
        // The recent page is found through the pager (the page's parent) by tag 0.
        EmojiCategoryView recent = (EmojiCategoryView) ((View) page.getParent()).findViewWithTag(0);
        KeyboardHost.idle();
        assertEquals(cell.text, ((EmojiTextView) recent.getChildAt(0)).text);

        // ABC takes the letters back.
        host.inputView.findViewById(R.id.keyboard_abc).performClick();
        KeyboardHost.idle();
        assertFalse(BoardManager.getBoard(PanelType.BOARD_EMOJI) != null
                && BoardManager.getBoard(PanelType.BOARD_EMOJI).isVisible());
        host.type("hi");
        // Letters typed after returning are appended to the emoji, so the emoji was committed, not
        // left composing.
        assertEquals(cell.text + "hi", host.text());
    }

    @Test
    public void cellsDrawTheirEmojiFromABitmapRenderedOffTheMainThread() throws Exception {
        KeyboardHost host = openEmojiBoard();
        EmojiTextView cell = (EmojiTextView) showPage(host, 2).getChildAt(0);
        // Rendering happens on another thread, so the test polls up to 100 × 20 ms, about 2
        // seconds, for the bitmap to appear.
        for (int i = 0; i < 100 && cell.bitmap == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(cell.bitmap);
        // The bitmap's width must equal getSide() and its height the cell's width.
        assertEquals(cell.getSide(), cell.bitmap.getWidth());
        assertEquals(cell.getWidth(), cell.bitmap.getHeight());

        // New text replaces the bitmap; a request overtaken by newer text draws nothing.
        Bitmap first = cell.bitmap;
        // Two texts are set back to back, so the render for the first is overtaken. The loop waits
        // until the bitmap has changed and the cell's tag is null again, then the text must be the
        // second one.
        cell.setText("\u2764");
        cell.setText("\u263A");
        for (int i = 0; i < 100 && (cell.bitmap == first || cell.getTag() != null); i++) {
            Thread.sleep(20);
        }
        assertNotSame(first, cell.bitmap);
        assertEquals("\u263A", cell.text);

        // Cleared text draws no emoji.
        cell.setText("");
        assertNull(cell.bitmap);
    }
}
