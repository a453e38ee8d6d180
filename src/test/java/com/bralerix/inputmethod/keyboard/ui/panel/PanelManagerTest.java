/*
 * Exercises the panels managed by BoardManager on a keyboard from KeyboardHost. The strip's menu
 * button toggles a cached menu board over the keyboard container, other boards stack in that same
 * container, and guides go to a separate pop container. Back closes the topmost panel, and the
 * input board alone leaves Back to the editor. Boards closed by type or by Back are checked only
 * after idling the main looper, and a fresh input view must move the EventBus registration from
 * the old input board to the new one.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.state.KeyboardVisibility;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.panel2.FunContainerPanel;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.panel2.MenuBoard;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The panels of the input view, opened through BoardManager and the strip as the keyboard does:
 * their stack, the menu, emoji and language boards.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelManagerTest {

    @Before
    public void setUp() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
    }

    /** Presses and lifts the strip's menu button, then lets its press animations run. */
    private static void tapMenuButton() {
        // The menu button is inside the first child of the strip's left container.
        ViewGroup left = BoardManager.getFunctionStripView().findViewById(R.id.entry_left_container);
        View button = left.getChildAt(0).findViewById(R.id.entry_image_button);
        // Raw down and up events at the same point (5, 5) make one tap and run the button's own
        // touch handling, which performClick would skip.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // One second of looper time lets the press animations end before the caller checks the
        // boards.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void menuButtonOpensTheMenuBoardOverTheKeysAndClosesIt() {
        Context app = RuntimeEnvironment.getApplication();
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility is turned on so that the announcement made when the menu opens is recorded
        // by the shadow manager.
        shadowOf(accessibility).setEnabled(true);
        KeyboardHost.start().showWindow();

        tapMenuButton();
        MenuBoard menu = (MenuBoard) BoardManager.getBoard(PanelType.BOARD_MENU);
        assertTrue(menu.isVisible());
        // The menu is added to the keyboard container, not to the pop container.
        assertSame(BoardManager.getKeyboardContainer(), menu.getView().getParent());
        assertTrue(BoardManager.isAnyBoardShowing());
        assertFalse("the keys fade under the menu", KeyboardVisibility.getInstance().isVisible());
        boolean announced = false;
        // Every sent event is scanned; a single announcement whose text contains the menu string
        // is enough.
        for (AccessibilityEvent event : shadowOf(accessibility).getSentAccessibilityEvents()) {
            announced |= event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT
                    && event.getText().contains(app.getString(R.string.menu_ann_tb));
        }
        assertTrue("the menu is announced", announced);

        tapMenuButton();
        // The second tap closes the menu by detaching its view; the keys become visible again.
        assertNull(menu.getView().getParent());
        assertFalse(BoardManager.isAnyBoardShowing());
        assertTrue(KeyboardVisibility.getInstance().isVisible());

        // It opens again from the cache, as the same board.
        tapMenuButton();
        // The third tap must return the very same instance, so the board is kept between showings.
        assertSame(menu, BoardManager.getBoard(PanelType.BOARD_MENU));
        assertTrue(menu.isVisible());
    }

    @Test
    public void panelsStackOverTheInputBoardAndBackClosesTheTopOne() {
        KeyboardHost.start().showWindow();
        // Before any board is shown, the container holds the input board alone; the count below
        // relies on this.
        ViewGroup boards = BoardManager.getKeyboardContainer();
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        Panel emoji = BoardManager.getBoard(PanelType.BOARD_EMOJI);
        assertTrue(emoji.isVisible());
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        // Two children are the input board and one emoji board: the second show while emoji is on
        // top adds nothing.
        assertEquals("a single-instance board on top opens once", 2, boards.getChildCount());
        BoardManager.showBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
        Panel languages = BoardManager.getBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
        assertTrue(languages.isVisible());
        // Closing emoji by type while the language board is above it leaves emoji showing.
        BoardManager.closeBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        assertSame("only the top board closes", emoji, BoardManager.getBoard(PanelType.BOARD_EMOJI));

        // A guide pops over the boards and takes Back first.
        BoardManager.showBoard(PanelType.POP_SMART_REPLY_GUIDE);
        Panel guide = BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE);
        assertSame(BoardManager.getPopContainer(), guide.view.getParent());
        // Back reaches the guide in the pop container before any board in the keyboard container.
        assertTrue(BoardManager.onBackPressed());
        KeyboardHost.idle();
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
        // The guide is dropped on close, while the language board stays in the cache and comes
        // back as the same instance.
        assertNull("a standard panel is not kept", BoardManager.getCachedBoard(PanelType.POP_SMART_REPLY_GUIDE));
        assertTrue(languages.isVisible());

        assertTrue(BoardManager.onBackPressed());
        KeyboardHost.idle();
        assertNull(BoardManager.getBoard(PanelType.BOARD_CHOOSE_LANGUAGE));
        assertSame(languages, BoardManager.getCachedBoard(PanelType.BOARD_CHOOSE_LANGUAGE));
        assertTrue(emoji.isVisible());
        BoardManager.closeBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        // With emoji closed only the input board is left, so Back now returns false.
        assertEquals(1, boards.getChildCount());
        assertFalse("the input board leaves Back to the editor", BoardManager.onBackPressed());

        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        // Showing emoji again reuses the cached instance.
        assertSame(emoji, BoardManager.getBoard(PanelType.BOARD_EMOJI));
        assertTrue(emoji.isVisible());
    }

    @Test
    public void emojiBoardTypesTheTappedEmojiOverTheThemeBackground() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        // "ok" is typed first so the test can see the emoji land after it.
        h.type("ok");
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        // One second lets the board lay out and its transitions run before the container is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FunContainerLayout container = ((FunContainerPanel) BoardManager.getBoard(PanelType.BOARD_EMOJI)).getContainer();
        assertTrue(container.isShown());
        // The background must be a GradientDrawable of this exact color.
        assertEquals(0xFF263238, ((android.graphics.drawable.GradientDrawable) container.getBackground()).getColor().getDefaultColor());
        View emoji = KeyboardHost.find(container, com.bralerix.inputmethod.keyboard.emoji.EmojiTextView.class::isInstance);
        emoji.performClick();
        KeyboardHost.idle();
        // The text must still start with "ok" and have more characters after it; the text itself
        // is the failure message.
        assertTrue(h.text(), h.text().startsWith("ok") && h.text().length() > 2);
    }

    @Test
    public void aNewInputViewReleasesThePanelsOfTheOldOne() {
        KeyboardHost.start().showWindow();
        KeyboardPanelController old = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
        // showWindow resumes the board, which registers it on EventBus.
        assertTrue("showing the window resumes the board, which keeps listening", EventBus.getDefault().isRegistered(old));
        // Starting again without showing builds a new input view; the old board must be
        // unregistered and the new one registered.
        KeyboardHost.start();
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(BoardManager.getBoard(PanelType.BOARD_INPUT)));
    }
}
