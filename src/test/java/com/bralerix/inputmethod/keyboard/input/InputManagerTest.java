/*
 * Drives the keyboard's input handling end to end through KeyboardHost. It covers typed text and
 * the space, shift, backspace, cursor and enter keys, and suggestions picked from the "more
 * suggestions" board. It also covers words, mail addresses and phone numbers learned per field
 * type and later offered or forgotten. Before each test the services are rebuilt and the keyboard
 * enabled, so no learned words or state carry over. Key codes go either through host taps or
 * straight to the action manager's onCodeInput. Settle and idle are called after steps whose
 * effects are posted to the looper. Suggestions are read from a grid the test lays out itself at
 * 1080 × 1200.
 */
package com.bralerix.inputmethod.keyboard.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.MoreSuggestionsBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Typing on the keyboard into an editor, the suggestions and picking one, and the phone numbers
 * and mail addresses learned from the fields they were typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class InputManagerTest {
    /**
     * Emoji that span several UTF-16 units, surrogate pairs and in FAMILY also U+200D joiners, so
     * the backspace test can check that one delete removes each of them whole.
     */
    private static final String FAMILY = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67";
    private static final String FLAG = "\uD83C\uDDEF\uD83C\uDDF5";
    private static final int MAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

    @Before
    public void enableKeyboard() {
        // freshServices must run before enableKeyboard, so the keyboard is enabled on services
        // with no state left from an earlier test.
        KeyboardHost.freshServices(RuntimeEnvironment.getApplication());
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
    }

    /** A key as its view sends it, on whichever layout it is (cursor and action keys are on none). */
    private static void key(int code) {
        // The code goes straight to the action manager, so keys absent from the current layout can
        // be sent; idling runs the work the input posts.
        BoardManager.getActionManager().onCodeInput(code, -1, -1);
        KeyboardHost.idle();
    }

    private static void keys(String text) {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    /**
     * The words the "more suggestions" board shows, laid out as on screen (where the board, being
     * shown, also has its list redrawn on each change).
     */
    private static RecyclerView suggestionGrid() {
        MoreSuggestionsBoard board = (MoreSuggestionsBoard) BoardManager.getBoard(PanelType.BOARD_MORE_SUGGESTION);
        RecyclerView grid = (RecyclerView) KeyboardHost.find(board.getView(), RecyclerView.class::isInstance);
        // The adapter is told its data changed, and the grid is measured and laid out exactly, so
        // child views exist without a window. Only the rows that fit in 1080 × 1200 become
        // children.
        grid.getAdapter().notifyDataSetChanged();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1200);
        return grid;
    }

    private static List<String> shownWords() {
        RecyclerView grid = suggestionGrid();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each row's word is read from its R.id.text view, in child order, which is the order
            // shown on screen.
            words.add(((TextView) grid.getChildAt(i).findViewById(
                    com.kikaoem.oppo.realme.qisiemoji.inputmethod.R.id.text)).getText().toString());
        }
        return words;
    }

    private static void pick(String word) {
        // The index from one layout is used to click in a fresh layout; both layouts come from the
        // same data, so the rows line up.
        int index = shownWords().indexOf(word);
        assertTrue(word + " shown", index >= 0);
        suggestionGrid().getChildAt(index).performClick();
        KeyboardHost.settle();
    }

    @Test
    public void typingWritesWordsWithSpacesAndADoubleSpaceEndsTheSentence() {
        KeyboardHost h = KeyboardHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        KeyboardHost.settle();
        // With sentence caps, shift is on at the start of the field, so "see you" is written as
        // "See you".
        assertTrue("shifted at the start of the field", h.keyboard().getKeyboard().isShifted());
        h.type("see you");
        h.tap(' ');
        // Two quick spaces after "you" become ". ", so "See you" turns into "See you. ", and the
        // next word is capitalised, giving "Ok".
        h.tap(' ');
        KeyboardHost.settle();
        h.type("ok");
        assertEquals("See you. Ok", h.text());
    }

    @Test
    public void backspaceDeletesWholeEmojiAndUndoesTheAutoCorrection() {
        KeyboardHost h = KeyboardHost.start();
        // For each emoji, "a" is typed after it. The first backspace removes "a" and the second
        // must remove the whole emoji, leaving the field empty.
        for (String emoji : new String[] {FAMILY, FLAG, "\uD83D\uDC4D\uD83C\uDFFD", "\uD83D\uDE00"}) {
            BoardManager.getActionManager().commitText(emoji);
            h.type("a");
            assertEquals(emoji + "a", h.text());
            h.tap(-5);
            h.tap(-5);
            assertEquals("", h.text());
        }
        h.type("helo");
        KeyboardHost.settle();
        h.tap(' ');
        // "helo" is autocorrected to "help" when space is typed. The next backspace undoes the
        // correction and the space, leaving "helo", and the one after deletes a letter, leaving
        // "hel".
        assertEquals("help ", h.text());
        h.tap(-5);
        assertEquals("helo", h.text());
        h.tap(-5);
        assertEquals("hel", h.text());

        h.type(" you");
        h.reportSelection();
        // The selection 4..7 covers "you" in "hel you"; after the IME is told of it, backspace
        // deletes the selection and leaves "hel ".
        h.edit.setSelection(4, 7);
        h.reportSelection();
        h.tap(-5);
        assertEquals("hel ", h.text());
    }

    @Test
    public void anUndoneAutoCorrectionIsNotMadeAgain() {
        KeyboardHost h = KeyboardHost.start();
        h.type("helo");
        KeyboardHost.settle();
        h.tap(' ');
        h.tap(-5);
        KeyboardHost.settle();
        h.tap(' ');
        // After a correction is undone, the next space keeps "helo" as typed instead of correcting
        // it again.
        assertEquals("helo ", h.text());
    }

    @Test
    public void aDoubleSpaceEndsTheSentenceOnlyWhenQuickAndAfterAWord() throws Exception {
        KeyboardHost h = KeyboardHost.start();
        h.type("hi");
        h.tap(' ');
        // A 1200 ms pause makes the second space too slow, so both spaces stay. After '!' there is
        // no word, so two spaces also stay.
        Thread.sleep(1200);
        h.tap(' ');
        assertEquals("hi  ", h.text());
        key('!');
        h.tap(' ');
        h.tap(' ');
        assertEquals("hi  !  ", h.text());
        h.type("ok");
        h.tap(' ');
        h.tap(' ');
        h.tap(' ');
        // Quick double space after "ok" gives "ok. "; the third space adds one more, so the text
        // ends in "ok.  ".
        assertEquals("hi  !  ok.  ", h.text());
    }

    @Test
    public void shiftCapitalisesOneLetterAndRotatesTheCaseOfASelection() {
        KeyboardHost h = KeyboardHost.start();
        h.tap(-1);
        h.type("hello");
        h.tap(' ');
        h.type("you");
        // One shift tap capitalises only the next letter, giving "Hello you".
        assertEquals("Hello you", h.text());
        KeyboardHost.settle();
        h.reportSelection();
        h.edit.setSelection(0, 5);
        h.reportSelection();
        List<String> cases = new ArrayList<>();
        // With "Hello" selected, each shift tap rewrites the selection to lowercase, then
        // capitalised, then all caps. The selection stays at 0..5 after each tap.
        for (int i = 0; i < 3; i++) {
            h.tap(-1);
            h.reportSelection();
            cases.add(h.text());
        }
        assertEquals("[hello you, Hello you, HELLO you]", cases.toString());
        assertEquals(0, h.edit.getSelectionStart());
        assertEquals(5, h.edit.getSelectionEnd());
    }

    @Test
    public void twoQuickShiftTapsLockCapitalsUntilShiftIsTappedAgain() {
        KeyboardHost h = KeyboardHost.start();
        h.tap(-1);
        h.tap(-1);
        // Two quick taps lock capitals, so "ok go" becomes "OK GO"; one more tap releases the lock
        // and " no" stays lowercase.
        h.type("ok go");
        h.tap(-1);
        h.type(" no");
        KeyboardHost.settle();
        // A second tap after the double-tap time only lets go of shift.
        h.tap(-1);
        // The clock is moved past the double-tap timeout by 1 ms, so the next tap is not seen as a
        // double tap and "w" is typed lowercase.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 1, TimeUnit.MILLISECONDS);
        h.tap(-1);
        h.type("w");
        assertEquals("OK GO now", h.text());
    }

    @Test
    public void phoneAndNumberFieldsGetDigitsAndTheModeKeyBringsSymbols() {
        KeyboardHost h = KeyboardHost.start(InputType.TYPE_CLASS_PHONE);
        h.type("555");
        assertEquals("555", h.text());
        EditText number = h.moveTo(InputType.TYPE_CLASS_NUMBER);
        h.type("42");
        assertEquals("42", number.getText().toString());

        EditText mail = h.moveTo(MAIL);
        h.type("bob");
        h.tap(-3);
        h.tap('@');
        h.tap(-3);
        h.type("mail");
        h.tap(-3);
        h.tap('.');
        h.tap(-3);
        h.type("com");
        assertEquals("bob@mail.com", mail.getText().toString());
    }

    @Test
    public void cursorKeysFinishTheWordAndMoveTheCaret() {
        KeyboardHost h = KeyboardHost.start();
        h.type("see you");
        // Code -23 moves the caret left of position 7 and first finishes the composing word, so no
        // composing span is left.
        key(-23);
        assertEquals("see you", h.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(h.edit.getText()));
        int left = h.edit.getSelectionStart();
        assertTrue("moved left from 7 to " + left, left < 7);
        h.reportSelection();
        key(-24);
        key(-21);
        key(-22);
        h.reportSelection();
        h.type("x");
        // The further cursor codes leave the text whole; inserting "x" gives 8 characters, one
        // more than "see you", with no NUL character added.
        assertEquals(8, h.text().length());
        assertFalse(h.text().contains("\0"));
    }

    @Test
    public void theLayoutKeyFitsTheKeyboardContainerAgain() {
        KeyboardHost.start();
        ViewGroup.LayoutParams params = BoardManager.getKeyboardContainer().getLayoutParams();
        // The height is set to 10 so the layout key's reset to WRAP_CONTENT can be seen.
        params.height = 10;
        key(-6);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
    }

    @Test
    public void enterRunsTheEditorsActionOrBreaksTheLine() {
        KeyboardHost h = KeyboardHost.start();
        List<Integer> actions = new ArrayList<>();
        h.edit.setOnEditorActionListener((view, actionId, event) -> actions.add(actionId));
        h.type("ok");
        // In a single-line field, code 10 runs the editor's action instead of inserting a line
        // break. Codes -8 and -9 send the next and previous actions, so the text stays "ok" and
        // the listener sees DONE, NEXT, PREVIOUS.
        h.tap(10);
        key(-8);
        key(-9);
        assertEquals("ok", h.text());
        assertEquals("[" + EditorInfo.IME_ACTION_DONE + ", " + EditorInfo.IME_ACTION_NEXT + ", "
                + EditorInfo.IME_ACTION_PREVIOUS + "]", actions.toString());

        EditText notes = h.moveTo(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        h.type("ok");
        // In a multi-line field the same code 10 inserts a newline into the text.
        h.tap(10);
        h.type("hi");
        assertEquals("ok\nhi", notes.getText().toString());
    }

    @Test
    public void aPickedSuggestionIsCommittedAndTheNextWordGetsASpace() {
        KeyboardHost h = KeyboardHost.start();
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("helo");
        KeyboardHost.settle();
        List<String> words = shownWords();
        // The typed word comes first in the list, followed by corrections such as "hello".
        assertEquals("helo", words.get(0));
        assertTrue(words.toString(), words.contains("hello"));
        MoreSuggestionsBoard board = (MoreSuggestionsBoard) BoardManager.getBoard(PanelType.BOARD_MORE_SUGGESTION);
        pick("hello");
        assertEquals("hello", h.text());
        // The picked word closes the board.
        assertFalse(board.isVisible());
        assertNull(BoardManager.getBoard(PanelType.BOARD_MORE_SUGGESTION));
        // The word after a picked suggestion gets a space before it, giving "hello you ".
        h.type("you ");
        assertEquals("hello you ", h.text());

        // A comma after a picked word sticks to it, and the space moves behind it.
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("ok");
        KeyboardHost.settle();
        pick("ok");
        key(',');
        // The comma is attached to "ok" and the space follows it, giving "ok, see".
        h.type("see");
        assertEquals("hello you ok, see", h.text());

        // A slash after a picked word sticks to it, and so does the next word.
        h.type(" ");
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("ok");
        KeyboardHost.settle();
        pick("ok");
        key('/');
        h.type("x");
        // After a slash, no space is added, giving "ok/x".
        assertEquals("hello you ok, see ok/x", h.text());
    }

    @Test
    public void aWordPickedInAWebFieldWithTextAfterTheCursorIsReadBackOnce() {
        KeyboardHost h = KeyboardHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        h.setText(" world");
        h.edit.setSelection(0);
        h.reportSelection();
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("helo");
        KeyboardHost.settle();
        pick("hello");
        assertEquals("hello world", h.text());
        // With " world" after the cursor, the picked word must appear once in the text before the
        // cursor, not doubled.
        assertEquals("hello", InputManager.getInstance().getTextBeforeCursor2());
    }

    @Test
    public void passwordsGetNoSuggestionsNorCorrections() {
        KeyboardHost h = KeyboardHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("helo");
        KeyboardHost.settle();
        // A password field shows no suggestions, and a double space does not end the sentence.
        assertEquals("[]", shownWords().toString());
        h.tap(' ');
        h.tap(' ');
        assertEquals("helo  ", h.text());
    }

    @Test
    public void eachEditorIsTypedIntoWithItsOwnText() {
        KeyboardHost h = KeyboardHost.start();
        h.type("hello world");
        EditText next = h.moveTo(InputType.TYPE_CLASS_TEXT);
        h.type("helo");
        // The new field has its own composing word; correcting it to "help " must leave the first
        // field's "hello world" as it was.
        assertTrue("composing", InputManager.getInstance().isComposing());
        KeyboardHost.settle();
        h.tap(' ');
        assertEquals("help ", next.getText().toString());
        assertEquals("hello world", h.text());
    }

    @Test
    public void wordsTypedInATextFieldAreLearnedAndOfferedLater() throws Exception {
        KeyboardHost h = KeyboardHost.start();
        h.type("zorbix zorbix zorbix ");
        h.moveTo(InputType.TYPE_CLASS_TEXT);
        KeyboardHost.settle();
        // Learned words go to files/dicts/user_<current locale>.txt, written once the typist
        // leaves the field; moveTo and settle make that happen.
        File learned = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dicts/user_"
                + com.android.inputmethod.latin.LocaleManager.getInstance().getCurrentLocale() + ".txt");
        assertTrue(new String(Files.readAllBytes(learned.toPath()), "UTF-8").contains("zorbix"));
        h.type("zor");
        KeyboardHost.settle();
        assertTrue(KeyboardHost.suggestions().toString(), KeyboardHost.suggestions().contains("zorbix"));
    }

    @Test
    public void aPickedWordThatNoDictionaryKnowsIsAdded() {
        KeyboardHost h = KeyboardHost.start();
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("qwzx");
        KeyboardHost.settle();
        // "qwzx" is in no dictionary; picking it adds it, so typing "qw" in another field offers
        // it.
        pick("qwzx");
        h.moveTo(InputType.TYPE_CLASS_TEXT);
        h.type("qw");
        KeyboardHost.settle();
        assertTrue(KeyboardHost.suggestions().toString(), KeyboardHost.suggestions().contains("qwzx"));
    }

    @Test
    public void aDeletedSuggestionOfATextFieldIsNotOfferedAgain() {
        KeyboardHost h = KeyboardHost.start();
        h.type("zorbix zorbix ");
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("zor");
        KeyboardHost.settle();
        suggestionGrid().getChildAt(shownWords().indexOf("zorbix")).performLongClick();
        KeyboardHost.idle();
        // A long press on a suggestion opens a pop whose R.id.tv_delete removes the word; a later
        // field must not offer it.
        BoardManager.getPopContainer().findViewById(
                com.kikaoem.oppo.realme.qisiemoji.inputmethod.R.id.tv_delete).performClick();
        h.moveTo(InputType.TYPE_CLASS_TEXT);
        h.type("zor");
        KeyboardHost.settle();
        assertFalse(KeyboardHost.suggestions().toString(), KeyboardHost.suggestions().contains("zorbix"));
    }

    @Test
    public void typedMailAddressesAndPhoneNumbersAreLearnedAndSuggested() throws Exception {
        KeyboardHost h = KeyboardHost.start(MAIL);
        h.type("bob");
        key('@');
        h.type("mail");
        key('.');
        h.type("com");
        EditText mail = h.moveTo(MAIL);
        KeyboardHost.settle();
        File learned = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dicts/mail.txt");
        // Mail addresses are learned into files/dicts/mail.txt once the field is left; the line
        // holds the address followed by "|#|1" as the app writes it.
        assertTrue(new String(Files.readAllBytes(learned.toPath()), "UTF-8").contains("bob@mail.com|#|1"));

        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("b");
        KeyboardHost.settle();
        // For "b" in a mail field, the learned address is the first suggestion, and picking it
        // fills the field.
        assertEquals("bob@mail.com", shownWords().get(0));
        pick("bob@mail.com");
        assertEquals("bob@mail.com", mail.getText().toString());

        // A long press on it offers to forget it.
        h.moveTo(MAIL);
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        h.type("b");
        KeyboardHost.settle();
        suggestionGrid().getChildAt(shownWords().indexOf("bob@mail.com")).performLongClick();
        KeyboardHost.idle();
        BoardManager.getPopContainer().findViewById(
                com.kikaoem.oppo.realme.qisiemoji.inputmethod.R.id.tv_delete).performClick();
        h.type("o");
        KeyboardHost.settle();
        assertFalse(shownWords().toString(), shownWords().contains("bob@mail.com"));
        h.moveTo(MAIL);
        KeyboardHost.settle();
        // Deleting from the pop hides the address at once, and after the field is left the address
        // is gone from the file too.
        assertFalse(new String(Files.readAllBytes(learned.toPath()), "UTF-8").contains("bob@mail.com"));

        h.moveTo(InputType.TYPE_CLASS_PHONE);
        // The number is typed with a space, "555 1234", but is learned and suggested as "5551234"
        // without it.
        keys("555 1234");
        EditText phone = h.moveTo(InputType.TYPE_CLASS_PHONE);
        KeyboardHost.settle();
        BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
        keys("55");
        // settle takes a condition here and waits until the shown list is exactly that one number.
        KeyboardHost.settle(() -> "[5551234]".equals(shownWords().toString()));
        assertEquals("[5551234]", shownWords().toString());
        pick("5551234");
        assertEquals("5551234", phone.getText().toString());
        assertNotEquals(0, learned.getParentFile().listFiles().length);
    }
}
