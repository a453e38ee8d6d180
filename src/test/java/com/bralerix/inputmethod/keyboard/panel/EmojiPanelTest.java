/*
 * Checks the emoji service fetched from ServiceLocator. After start and settle it is loaded, lists
 * one page per group id with the recents as group 0 first, and finds and recognises a multi-unit
 * emoji on the next page. Taps move an emoji to the front of the recents. Restarting with fresh
 * services shows the recents read back in order, so they must outlive the service.
 */
package com.bralerix.inputmethod.keyboard.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji data service: the pages the emoji board shows, the recents the user builds there,
 * and the emoji that backspace takes away whole.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    /**
     * Multi-unit string compared with key labels; isEmoji below asserts it counts as one emoji.
     */
    private static final String FAMILY = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67";

    @Before
    public void enableKeyboard() {
        KeyboardHost.freshServices(RuntimeEnvironment.getApplication());
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
    }

    private static EmojiPanel emojiPanel() {
        // The locator hands back the service under a general type, so it is cast to reach the
        // emoji methods.
        return (EmojiPanel) ServiceLocator.getService(ServiceType.SERVICE_EMOJI);
    }

    @Test
    public void theBoardsEmojiAreListedAndTheRecentsKeptAcrossStarts() {
        KeyboardHost.start();
        KeyboardHost.settle();
        EmojiPanel emoji = emojiPanel();
        assertTrue(emoji.isLoaded());
        List<List<EmojiKey>> pages = emoji.getPages();
        assertEquals(emoji.getGroupIds().size(), pages.size());
        assertEquals(Integer.valueOf(0), emoji.getGroupIds().get(0));
        int recentCount = pages.get(0).size();
        EmojiKey family = null;
        for (EmojiKey key : pages.get(1)) {
            if (FAMILY.equals(EmojiPanel.getKeyLabel(key))) {
                family = key;
            }
        }
        assertNotNull("the family emoji is on the first page", family);
        assertTrue(emoji.isEmoji(FAMILY));

        // What the board does on a tap: the emoji is put first among the recents.
        emoji.addRecent(family);
        emoji.addRecent(pages.get(1).get(0));
        emoji.addRecent(family);
        // Recents are capped at 28; e.g. with 5 before, two distinct emoji give 7, the repeated
        // tap only moving one to the front.
        assertEquals(Math.min(28, recentCount + 2), emoji.getRecentEmojis().size());
        assertEquals(family, emoji.getRecentEmojis().get(0));

        // Services are reset, so the recents below must come from what was stored, not from this
        // instance.
        KeyboardHost.freshServices(RuntimeEnvironment.getApplication());
        KeyboardHost.start();
        KeyboardHost.settle();
        List<String> recents = new ArrayList<>();
        for (EmojiKey key : emojiPanel().getPages().get(0)) {
            recents.add(EmojiPanel.getKeyLabel(key));
        }
        // The last tap put the family first; second is the first key of page 1, tapped just before
        // it.
        assertEquals("[" + FAMILY + ", \uD83D\uDE00]", recents.subList(0, 2).toString());
    }
}
