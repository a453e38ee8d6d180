/*
 * Robolectric tests that drive the keyboard through KeyboardHost and read the boards that
 * BoardManager opens over the keys, checking what their grids list and what tapping them does to
 * the edited text. Each test starts a host and shows its window. It then opens a board in one of
 * two ways: by typing and waiting for suggestions, or by copying text and clicking the strip's
 * split button. The words and item helpers read the grid's RecyclerView children by their
 * R.id.text labels, so they see only rows already laid out as child views.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The grids that open over the keys: the suggestions beyond the strip, and the pieces of copied
 * text (the smart paste board, built the same way).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreSuggestionsBoardTest {

    @Before
    public void setUp() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
    }

    /**
     * Collects the labels of the grid's current child views in layout order; a RecyclerView has
     * children only for rows it has bound, so this reflects what is laid out rather than the whole
     * adapter.
     */
    private static List<String> words(View board) {
        RecyclerView grid = board.findViewById(R.id.recycler_view);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            words.add(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return words;
    }

    /**
     * Returns the first grid child whose label equals word exactly; a miss fails the test with the
     * labels that were present, taken from words.
     */
    private static View item(View board, String word) {
        RecyclerView grid = board.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (word.equals(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(word + " not in " + words(board));
    }

    /**
     * Types the prefix and waits for the suggestion pass, then opens the board and runs pending
     * main-thread work so it is built and bound before it is fetched; the cast relies on the panel
     * type being registered as a MoreSuggestionsBoard.
     */
    private static MoreSuggestionsBoard openOnTyped(KeyboardHost h, String typed) throws Exception {
        h.type(typed);
        KeyboardHost.waitForSuggestions();
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        KeyboardHost.idle();
        return (MoreSuggestionsBoard) BoardManager.getBoard(PanelType.BOARD_MORE_SUGGESTION);
    }

    @Test
    public void gridKeysDeleteAndCloseAndADeletedWordLeavesTheGrid() throws Exception {
        KeyboardHost h = KeyboardHost.start();
        h.showWindow();
        MoreSuggestionsBoard board = openOnTyped(h, "hel");
        View view = board.getView();
        // The grid's delete control removes one character, so "hel" becomes "he", and the wait
        // lets the new suggestions reach the grid that is still open.
        view.findViewById(R.id.delete_container).performClick();
        KeyboardHost.waitForSuggestions();
        assertEquals("he", h.text());
        assertFalse("the grid follows the suggestions while shown", words(view).contains("hel"));

        // A long press offers to delete the word; deleting it takes it off the grid.
        assertTrue(words(view).contains("her"));
        item(view, "her").performLongClick();
        KeyboardHost.idle();
        // The long press puts its popup in BoardManager's pop container rather than in the board
        // view, so its delete button is looked up there.
        View popup = BoardManager.getPopContainer();
        popup.findViewById(R.id.tv_delete).performClick();
        KeyboardHost.idle();
        assertFalse(words(view).contains("her"));

        // Closing only hides the board; the text stays "he".
        view.findViewById(R.id.close_container).performClick();
        KeyboardHost.idle();
        assertFalse(board.isVisible());
        assertEquals("he", h.text());
    }

    @Test
    public void smartPasteGridTypesTheChosenPieceOfTheCopiedText() {
        KeyboardHost h = KeyboardHost.start();
        h.showWindow();
        // The copied text mixes a number, a mail address and a hashtag with plain words; the grid
        // is expected to hold just those three pieces in that order, with the number keeping its
        // trailing space.
        KeyboardHost.copy("call 555 1234 or bob@mail.com #news");
        BoardManager.getFunctionStripView().findViewById(R.id.paste_extract).performClick();
        KeyboardHost.idle();
        PasteExtractedBoard board = (PasteExtractedBoard) BoardManager.getBoard(PanelType.BOARD_PASTE_EXTRACTED);
        assertTrue(board.isVisible());
        assertEquals(java.util.Arrays.asList("555 1234 ", "bob@mail.com", "#news"), words(board.getView()));

        // Choosing a piece types only that piece into the empty field, closes the board and also
        // takes the copied-text tip off the strip.
        item(board.getView(), "bob@mail.com").performClick();
        KeyboardHost.idle();
        assertEquals("bob@mail.com", h.text());
        assertFalse(board.isVisible());
        assertFalse("the copied text is no longer offered",
                BoardManager.getFunctionStripView().findViewById(R.id.paste_content).isShown());
    }
}
