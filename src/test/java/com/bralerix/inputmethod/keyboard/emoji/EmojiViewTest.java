package com.bralerix.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.KeyboardHost;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiViewTest {

    /** The first shown view of this type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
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
    public static KeyboardHost openEmojiBoard() throws InterruptedException {
        return openEmojiBoard(KeyboardHost.start().showWindow());
    }

    public static KeyboardHost openEmojiBoard(KeyboardHost host) throws InterruptedException {
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        for (int i = 0; i < 100 && find(host.inputView, EmojiCategoryView.class) == null; i++) {
            Thread.sleep(20);
            KeyboardHost.idle();
        }
        return host;
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()+" @"+v.getLeft()+","+v.getTop());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void tappedEmojiIsTypedAndJoinsTheRecentPage() throws Exception {
        KeyboardHost host = openEmojiBoard();
        EmojiView emojiView = find(host.inputView, EmojiView.class);
        ViewPager pager = emojiView.findViewById(R.id.view_pager);
        RecyclerViewIndicator tabs = emojiView.findViewById(R.id.indicator);
        tabs.getChildAt(1).performClick();
        KeyboardHost.idle();
        assertEquals(1, pager.getCurrentItem());
        EmojiCategoryView page = (EmojiCategoryView) pager.findViewWithTag(1);
        EmojiTextView cell = (EmojiTextView) page.getChildAt(0);

        cell.performClick();
        KeyboardHost.idle();

        assertTrue(host.text().length() > 0);
        assertEquals(cell.text, host.text());
        EmojiCategoryView recent = (EmojiCategoryView) pager.findViewWithTag(0);
        KeyboardHost.idle();
        assertEquals(cell.text, ((EmojiTextView) recent.getChildAt(0)).text);
    }
}
