/*
 * Mirrors the editor's text before the cursor in a local cache while passing edits on to the
 * current InputConnection of the InputMethodService. The cache has two parts: committedText holds
 * settled text and composingText the composing region that follows it, so together they equal the
 * text up to the cursor, while cursorPosition tracks the cursor offset with -1 meaning unknown.
 * Edit methods such as commitText, setComposingText, sendKeyEvent and deleteSurroundingText update
 * the cache and forward the edit; startComposing, setSelection and setComposingRegion refill the
 * cache from the editor. getTextBeforeCursor serves reads from the cache when it is long enough
 * and asks the editor otherwise. The stored connection changes only when a method calls
 * getInputConnection, so methods that use it directly act on whatever connection the last such
 * call found.
 */
package com.bralerix.inputmethod.keyboard.input;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.InputSequence;
import com.android.inputmethod.latin.utils.CapsModeUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.android.inputmethod.latin.utils.SequenceUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.android.inputmethod.latin.utils.WordSpan;
import com.android.inputmethod.tokenizer.KhmerTokenizer;
import com.android.inputmethod.tokenizer.LaoTokenizer;
import com.android.inputmethod.tokenizer.ThaiTokenizer;
import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.helper2.Logger;
import com.bralerix.modularization.CoolFont;

import java.lang.Character.UnicodeBlock;
import java.util.List;
import java.util.regex.Pattern;

public final class InputConnectionWrapper {
    private static final Pattern whitespacePattern = Pattern.compile("\\s+");
    private static final Pattern punctuationPattern = Pattern.compile(";+|,+|\\?+|!+|/+|:+");
    /**
     * Connection last fetched from the service; sendKeyEvent, commitText, setComposingText,
     * setComposingRegion, finishComposingText, setSelection, commitCorrection and getSelectedText
     * use it as stored and skip the editor call when it is null.
     */
    private InputConnection connection;
    /**
     * Up to 1024 chars after the cursor, captured only by refreshTextAfter during startComposing
     * and not updated by later edits.
     */
    private CharSequence textAfter;
    /**
     * Settled text before the cursor, without the composing region; it also serves as the lock for
     * cache updates, and getCodePointBeforeCursor and getCapsMode read only this part.
     */
    private StringBuffer committedText;
    private StringBuilder composingText;
    /**
     * Cursor offset as tracked by the cache; -1 means unknown, set when startComposing finds no
     * text or the cursor moves up or down.
     */
    private int cursorPosition = -1;

    private InputMethodService service;
    /**
     * Second connection from setGameConnection; deleteSurroundingText repeats each delete on it.
     */
    private InputConnection gameConnection;

    public InputConnectionWrapper(InputMethodService service) {
        this.service = service;
        this.committedText = new StringBuffer();
        this.composingText = new StringBuilder();
        this.textAfter = "";
    }

    /**
     * Splits on whitespace runs and returns the offsetFromEnd-th word counting from the end (1 is
     * the last), or null when there are too few words, the word is empty or it ends in a char of
     * wordSeparators. Trailing whitespace yields no empty piece, so "see you " with offset 1 gives
     * "you", while "see you," with "," as a separator gives null.
     */
    public static String getWordFromEnd(CharSequence text, String wordSeparators, int offsetFromEnd) {
        if (text != null) {
            String[] words = whitespacePattern.split(text);
            if (words.length >= offsetFromEnd) {
                String result = words[words.length - offsetFromEnd];
                int len = result.length();
                if (len > 0 && !wordSeparators.contains(String.valueOf(result.charAt(len - 1)))) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Treats CJK ideographs together with CJK, general and full-width punctuation as one class;
     * findWordAtCursor cuts its context at the nearest such char on each side.
     */
    private static boolean isCjkChar(char ch) {
        UnicodeBlock now = UnicodeBlock.of(ch);
        return now == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                now == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                now == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                now == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                now == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                now == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                now == UnicodeBlock.GENERAL_PUNCTUATION;
    }

    private boolean containsChar(int ch, String separators) {
        // indexOf(int) matches a whole code point, so supplementary separators are found as well.
        return separators.indexOf(ch) != -1;
    }

    private void appendToBuffer(CharSequence text) {
        synchronized (committedText) {
            if (text != null) {
                committedText.append(text);
            }
        }
    }

    private void setBufferLength(int length) {
        synchronized (committedText) {
            committedText.setLength(length);
        }
    }

    /**
     * Rebuilds committedText from the editor's last 512 chars before the cursor, then swaps the
     * composing region at its end for newText. Example: editor "abc de" with composing "de" and
     * newText "dey" gives "abc " and then "abc dey". The caller still has to clear composingText.
     */
    private void resetBufferWith(CharSequence newText) {
        synchronized (committedText) {
            CharSequence textBefore = getInputConnection().getTextBeforeCursor(512, 0);
            committedText.setLength(0);
            if (!TextUtils.isEmpty(textBefore)) {
                committedText.append(textBefore);
            }

            // The editor text ends with the composing region that newText replaces.
            committedText.setLength(Math.max(committedText.length() - composingText.length(), 0));
            committedText.append(newText);
        }
    }

    private void deleteBufferRange(int fromIndex, int toIndex) {
        synchronized (committedText) {
            committedText.delete(fromIndex, toIndex);
        }
    }

    private boolean hasTextAfterCursor() {
        InputConnection ic = getInputConnection();
        return ic != null && !TextUtils.isEmpty(ic.getTextAfterCursor(16, 0));
    }

    /**
     * Stores the live connection and caches up to 1024 chars after the cursor, or "" when there is
     * no connection.
     */
    private void refreshTextAfter() {
        this.connection = getInputConnection();
        if (this.connection != null) {
            this.textAfter = this.connection.getTextAfterCursor(1024, 0);
        } else {
            this.textAfter = "";
        }
    }

    public InputConnection getInputConnection() {
        synchronized (this) {
            return service.getCurrentInputConnection();
        }
    }

    public CharSequence getSelectedText(int flags) {
        return this.connection == null ? null : this.connection.getSelectedText(flags);
    }

    /**
     * Serves from the cache when it is non-empty and covers either the requested length or the
     * tracked cursor offset, returning a fresh copy cut to the last length chars; otherwise the
     * editor is asked.
     */
    public CharSequence getTextBeforeCursor(int length, int flags) {
        CharSequence text = null;
        synchronized (committedText) {
            int cacheLength = committedText.length() + composingText.length();
            Logger.info("InputConnector", "getTextBeforeCursor cache length " + cacheLength);
            // Example: committed "hello ", composing "wo", length 4: cacheLength 8 meets 4, the
            // copy "hello wo" loses its first 4 chars and "o wo" is returned. With cursorPosition
            // at -1, any non-empty cache qualifies.
            if (cacheLength > 0 && (cacheLength >= length || cacheLength >= cursorPosition)) {
                StringBuilder stringBuilder = new StringBuilder(committedText);
                text = stringBuilder;
                stringBuilder.append(composingText.toString());
                if (stringBuilder.length() > length) {
                    stringBuilder.delete(0, stringBuilder.length() - length);
                }
                return text;
            }
        }
        this.connection = getInputConnection();
        if (this.connection != null) {
            text = this.connection.getTextBeforeCursor(length, flags);
        }
        // For rich input, an empty editor read falls back to the committed part of the cache.
        if (FeatureFlags.RICH_INPUT_CACHE && InputTypeUtils.isRichInput()) {
            if (TextUtils.isEmpty(text) && committedText.length() > 0) {
                text = committedText;
            }
        }
        Logger.info("InputConnector", "getTextBeforeCursor inputConnection length " + (text == null ? 0 : text.length()));
        return text;
    }

    public CharSequence getWordText(String wordSeparators) {
        // Counting 0 words back selects the word at the cursor itself.
        WordSpan span = findWordAtCursor(wordSeparators, 0);
        return span == null ? null : span.text;
    }

    public String getWordBefore(String separators, int offset) {
        this.connection = getInputConnection();
        // Looks only at the last 97 chars before the cursor; with no connection it gives "" rather
        // than null.
        return this.connection == null ? "" : getWordFromEnd(getTextBeforeCursor(97, 0), separators, offset);
    }

    public void sendKeyEvent(KeyEvent event) {
        int code;
        // The cache follows the key only on ACTION_DOWN, but every action is forwarded to the
        // stored connection below.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_UNKNOWN:
                    if (event.getCharacters() != null) {
                        appendToBuffer(event.getCharacters());
                        cursorPosition += event.getCharacters().length();
                        break;
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    appendToBuffer("\n");
                    cursorPosition++;
                    break;
                case KeyEvent.KEYCODE_DEL:
                    // Delete takes one char from the composing region when there is one, otherwise
                    // from the committed text, so the two buffers stay in order.
                    if (composingText.length() == 0) {
                        synchronized (committedText) {
                            if (committedText.length() > 0) {
                                deleteBufferRange(committedText.length() - 1,
                                        committedText.length());
                            }
                        }
                    } else {
                        composingText.delete(composingText.length() - 1, composingText.length());
                    }
                    // Keeps the offset from going below 0; an unknown -1 stays -1.
                    if (cursorPosition > 0) {
                        cursorPosition--;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    cursorPosition--;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    cursorPosition++;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // A vertical move lands at an offset this cache cannot work out, so it is
                    // marked unknown.
                    cursorPosition = -1;
                    break;
                default:
                    code = event.getUnicodeChar();
                    if (code == 0) {
                        break;
                    }
                    // Built from the code point, so a supplementary char yields two chars and
                    // moves the cursor by 2.
                    String committedStr = new String(new int[]{code}, 0, 1);
                    appendToBuffer(committedStr);
                    cursorPosition += committedStr.length();
                    break;
            }
        }
        if (this.connection != null) {
            this.connection.sendKeyEvent(event);
        }
    }

    public void commitCorrection(CorrectionInfo correctionInfo) {
        if (this.connection != null) {
            this.connection.commitCorrection(correctionInfo);
        }
    }

    public void setGameConnection(InputConnection gameConnection) {
        synchronized (this) {
            this.gameConnection = gameConnection;
        }
    }

    /**
     * Commits text in place of the composing region: the cache gains the text, the composing
     * buffer empties and the cursor moves by the net growth.
     */
    public void commitText(CharSequence text, int newCursorPosition) {
        CharSequence temp = text;
        if (CoolFont.isSupport() && CoolFont.isUseCoolFont()
                && !TextUtils.isEmpty(CoolFont.getInstance().getCoolFontStyle())) {
            temp = CoolFont.getInstance().getCoolFontString(text.toString());
        }

        // For rich input with text after the cursor, the committed part is rebuilt from the editor
        // instead of appended to.
        if (FeatureFlags.RICH_INPUT_CACHE && InputTypeUtils.isRichInput()) {
            if (hasTextAfterCursor()) {
                resetBufferWith(temp);
            } else {
                appendToBuffer(temp);
            }
        } else {
            appendToBuffer(temp);
        }
        // Example: composing "wo" committed as "world " moves the cursor by 6 - 2 = 4. This must
        // run before composingText is cleared.
        cursorPosition += temp.length() - composingText.length();
        composingText.setLength(0);
        if (this.connection != null) {
            this.connection.commitText(temp, newCursorPosition);
        }
        // After each commit the input panel's keyboard state is cleared, if that panel exists.
        KeyboardPanelController panelController = (KeyboardPanelController) BoardManager
                .getBoard(PanelType.BOARD_INPUT);
        if (panelController != null) {
            panelController.clearKeyboardState();
        }
    }

    /**
     * Resets the cache from up to 1024 editor chars before the cursor and takes cursorPos as the
     * new offset; returns false, with the offset unknown, when there is no connection or no text.
     * With isStart the editor's composing region is also finished, matching the cache, which now
     * holds everything as committed.
     */
    public boolean startComposing(int cursorPos, boolean isStart) {
        this.connection = getInputConnection();
        CharSequence text = this.connection == null ? null
                : this.connection.getTextBeforeCursor(1024, 0);
        if (text == null) {
            this.cursorPosition = -1;
            return false;
        }
        this.cursorPosition = cursorPos;
        composingText.setLength(0);
        setBufferLength(0);
        appendToBuffer(text);
        if (isStart) {
            this.connection.finishComposingText();
        }
        refreshTextAfter();
        return true;
    }

    public CharSequence getComposingText() {
        return composingText.toString();
    }

    public boolean isTextBeforeCursor(CharSequence word) {
        return TextUtils.equals(word, getTextBeforeCursor(word.length(), 0));
    }

    /**
     * While composing, the mode comes straight from inputType's bits (4096, plus 8192 with special
     * punctuation) instead of the text; otherwise CapsModeUtils reads committedText under the
     * lock.
     */
    public int getCapsMode(int inputType, boolean hasSpecialPunctuation) {
        this.connection = getInputConnection();
        if (this.connection == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(composingText)) {
            if (hasSpecialPunctuation) {
                return inputType & 12288;
            }
            return inputType & 4096;
        }
        int capsMode;
        synchronized (committedText) {
            capsMode = CapsModeUtils.compute(committedText, inputType, hasSpecialPunctuation);
        }
        return capsMode;
    }

    public InputConnection getServiceConnection() {
        return this.service.getCurrentInputConnection();
    }

    /**
     * Builds the sequence from the last 40 chars before the cursor; isConnected checks the
     * connection fetched just before.
     */
    public InputSequence getSuggestedWords(String separators, int p) {
        this.connection = getInputConnection();
        return !isConnected() ? InputSequence.EMPTY
                : SequenceUtils.fromText(this.getTextBeforeCursor(40, 0), separators, p);
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        this.connection = getInputConnection();
        return this.connection != null ? this.connection.getTextAfterCursor(n, flags) : "";
    }

    public void performEditorAction(int imeOptions) {
        this.connection = this.getInputConnection();
        if (this.connection != null) {
            this.connection.performEditorAction(imeOptions);
        }
    }

    /**
     * Replaces the composing region, and the cursor moves by the change in length: "wo" becoming
     * "wor" moves it by 1.
     */
    public void setComposingText(CharSequence composingContents, int cursorPos) {
        this.cursorPosition += composingContents.length() - this.composingText.length();
        this.composingText.setLength(0);
        this.composingText.append(composingContents);
        if (this.connection != null) {
            this.connection.setComposingText(composingContents, cursorPos);
        }
    }

    /**
     * Finds a word relative to the cursor: checkersNum 0 means the word at the cursor, and each
     * extra count steps back one more word. Both sides are first cut at the nearest CJK-class
     * char, so those chars act as boundaries.
     */
    public WordSpan findWordAtCursor(String wordSeparators, int checkersNum) {
        this.connection = getInputConnection();
        WordSpan span = null;
        if (this.connection != null && wordSeparators != null) {
            CharSequence before = this.connection.getTextBeforeCursor(1024, 1);
            CharSequence after = this.connection.getTextAfterCursor(1024, 1);
            if (before == null || after == null) {
                return span;
            }

            int temp = before.length() - 1;
            while (temp >= 0) {
                if (isCjkChar(before.charAt(temp))) {
                    break;
                }
                temp--;
            }
            // temp is -1 when no CJK-class char was found, so after this the kept text starts at
            // 0.
            temp++;
            CharSequence cjkBefore = before.subSequence(temp, before.length());
            temp = 0;
            while (temp < after.length()) {
                if (isCjkChar(after.charAt(temp))) {
                    break;
                }
                temp++;
            }
            CharSequence cjkAfter = after.subSequence(0, temp);
            boolean isInside = true;
            int index = cjkBefore.length();
            // Walks back over alternating word and separator runs until the requested word is reached.
            while (true) {
                // While the code point before index matches the current run type (word chars when
                // isInside, separators otherwise), step back over it, by two chars for a
                // supplementary one.
                if (index > 0) {
                    int cp = Character.codePointBefore(cjkBefore, index);
                    if (isInside != containsChar(cp, wordSeparators)) {
                        index--;
                        if (Character.isSupplementaryCodePoint(cp)) {
                            index--;
                        }
                        continue;
                    }
                }
                // Reaching the start of a word run uses up one count. At index 0 the loop toggles
                // without moving, so a checkersNum larger than the number of words still ends with
                // a span starting at 0.
                if (isInside) {
                    checkersNum--;
                    if (checkersNum < 0) {
                        temp = 0;
                        // Extends the word forward to the first separator after the cursor.
                        while (temp < cjkAfter.length()) {
                            int cp = Character.codePointAt(cjkAfter, temp);
                            if (containsChar(cp, wordSeparators)) {
                                break;
                            }
                            if (Character.isSupplementaryCodePoint(cp)) {
                                temp++;
                            }
                            temp++;
                        }
                        // For these languages the chosen tokenizer's last token of the text before
                        // the cursor decides the start, and the span covers only cjkBefore.
                        if (BoardManager.isLanguage("th") || BoardManager.isLanguage("lo_LA")
                                || BoardManager.isLanguage("km_KH")) {
                            CharSequence finalWord = null;
                            List<String> wordList = null;
                            if (BoardManager.isLanguage("th")) {
                                wordList = ThaiTokenizer.split(cjkBefore.toString());
                            } else if (BoardManager.isLanguage("lo_LA")) {
                                wordList = LaoTokenizer.split(cjkBefore.toString());
                            } else if (BoardManager.isLanguage("km_KH")) {
                                wordList = KhmerTokenizer.split(cjkBefore.toString());
                            }
                            if (wordList != null && wordList.size() > 0) {
                                finalWord = wordList.get(wordList.size() - 1);
                                temp = cjkBefore.length() - finalWord.length();
                                return new WordSpan(cjkBefore, temp, cjkBefore.length(),
                                        cjkBefore.length());
                            }
                        }
                        // Example with checkersNum 0 and separator " ": before "hello wor", after
                        // "ld foo". index stops at 6 and temp at 2, so the merged "hello world
                        // foo" is passed with 6, 11 and 9, and chars 6 to 11 are "world".
                        return new WordSpan(StringUtils.mergeText(cjkBefore, cjkAfter), index,
                                cjkBefore.length() + temp, cjkBefore.length());
                    }
                }
                isInside = !isInside;
            }
        }
        return span;
    }

    public void beginBatchEdit() {
        this.connection = this.getInputConnection();
        if (this.connection != null) {
            this.connection.beginBatchEdit();
        }
    }

    /**
     * The game connection gets the same delete, with its edit callback turned off first. If the
     * editor's text before the cursor is unchanged, the cache is left alone; a delete of only
     * text after the cursor ends here too.
     */
    void deleteSurroundingText(int before, int after) {
        Logger.debug("InputConnector deleteSurroundingText");
        if (getInputConnection() != null) {
            CharSequence beforeText = getInputConnection().getTextBeforeCursor(1024, 0);
            if (this.gameConnection != null) {
                ExtraGameToolModule extraGameToolModule = (ExtraGameToolModule) BoardManager
                        .getBoard(PanelType.EXTRA_GAME_TOOL);
                if (extraGameToolModule != null) {
                    extraGameToolModule.setEditTextCallbackEnabled(false);
                }
                Logger.debug("gameEditConnection.deleteSurroundingText");
                this.gameConnection.deleteSurroundingText(before, after);
            }

            // Runs after beforeText was read and after the game connection's delete, so the
            // comparison below sees its effect.
            getInputConnection().deleteSurroundingText(before, after);

            // Compared as text: with 1024 or more chars before the cursor both reads are 1024 long.
            if (TextUtils.equals(beforeText, getInputConnection().getTextBeforeCursor(1024, 0))) {
                return;
            }
        }

        // Deletes from the cache: composing chars go first, and any remainder comes off the end of
        // committedText. Example: composing "ab", committed "xyz", before 3: newLength is -1, the
        // composing buffer empties and committed becomes "xy".
        int newLength = this.composingText.length() - before;
        if (newLength >= 0) {
            this.composingText.setLength(newLength);
        } else {
            this.composingText.setLength(0);
            synchronized (this.committedText) {
                newLength = Math.max(newLength + this.committedText.length(), 0);
                committedText.setLength(newLength);
                // For rich input the committed part is then replaced with InputManager's
                // surrounding text.
                if (FeatureFlags.RICH_INPUT_CACHE && InputTypeUtils.isRichInput()) {
                    reloadBuffer();
                }
            }
        }
        // The offset drops by before but not below 0; this also turns an unknown -1 into 0.
        if (this.cursorPosition > before) {
            this.cursorPosition -= before;
        } else {
            this.cursorPosition = 0;
        }
    }

    public void endBatchEdit() {
        this.connection = getInputConnection();
        if (this.connection != null) {
            this.connection.endBatchEdit();
        }
    }

    /**
     * Assumes the region ends at the cursor: the last endIndex - startIndex chars before it become
     * the composing region and the rest the committed text. Example: "hello wor" with region
     * length 3 gives "hello " and "wor".
     */
    public void setComposingRegion(int startIndex, int endIndex) {
        // Read before the buffer is cleared, since the read may be served from this cache; the
        // extra 1024 keeps context ahead of the region.
        CharSequence text = getTextBeforeCursor(endIndex - startIndex + 1024, 0);
        setBufferLength(0);
        // With no text the committed part stays empty and composingText is left as it was.
        if (!TextUtils.isEmpty(text)) {
            int end = Math.max(text.length() - (endIndex - startIndex), 0);
            composingText.setLength(0);
            composingText.append(text.subSequence(end, text.length()));
            appendToBuffer(text.subSequence(0, end));
        }
        if (this.connection != null) {
            this.connection.setComposingRegion(startIndex, endIndex);
        }
    }

    public void finishComposingText() {
        // Moves the composing region onto the end of the committed text; the cursor offset does
        // not change.
        appendToBuffer(composingText);
        composingText.setLength(0);
        if (this.connection != null) {
            this.connection.finishComposingText();
        }
    }

    public void setSelection(int selStart, int selEnd) {
        if (this.connection != null) {
            this.connection.setSelection(selStart, selEnd);
        }
        this.cursorPosition = selStart;
        // The editor's text before the cursor already contains any composing region, so both
        // buffers are cleared and the refill comes from the editor.
        composingText.setLength(0);
        setBufferLength(0);
        // Both buffers are empty at this point, so getTextBeforeCursor's cache check fails and it
        // reads the editor.
        appendToBuffer(getTextBeforeCursor(1024, 0));
    }

    /**
     * Reads only committedText, so a composing region is not seen; -1 when that part is empty.
     */
    public int getCodePointBeforeCursor() {
        synchronized (this.committedText) {
            if (committedText.length() < 1) {
                return -1;
            }
            return Character.codePointBefore(committedText, committedText.length());
        }
    }

    /**
     * Checks an editor cursor move against the tracked offset. Example with old 5 and new 8: a
     * tracked 8 or 10 gives true; a tracked 5 gives false, and so does 6, since (8 - 5) * (6 - 8)
     * is negative.
     */
    public boolean isCursorMoveConsistent(int oldSelStart, int newSelStart) {
        if (newSelStart == cursorPosition) {
            return true;
        } else if (oldSelStart == cursorPosition) {
            return false;
        } else if ((newSelStart - oldSelStart) * (cursorPosition - newSelStart) < 0) {
            return false;
        }
        return true;
    }

    public CharSequence getTextAfterCursorCache() {
        // Returns what refreshTextAfter stored, not a fresh read.
        return textAfter;
    }

    /**
     * Clears the editor's text and the cache, and sets cursorPosition to 0. The editor adds the
     * after length to the cursor, so it is kept where that cannot overflow.
     */
    void resetBuffer() {
        deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE / 2);
    }

    /**
     * Takes no lock itself; deleteSurroundingText calls it while holding the committedText lock.
     */
    void reloadBuffer() {
        committedText.setLength(0);
        String updateText = InputManager.getInstance().getSurroundingText();
        if (!TextUtils.isEmpty(updateText)) {
            committedText.append(updateText);
        }
    }

    public boolean isConnected() {
        // Tests the stored connection as last fetched; it does not fetch again.
        return this.connection != null;
    }

    /**
     * True when the cached code point before the cursor is a word char; if it is a separator, a
     * connector or missing, the first char after the cursor decides, and no text after the cursor
     * gives false.
     */
    public boolean isCursorTouchingWord() {
        boolean result = true;
        final KeyboardSettings settings = (KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING);
        final int cp = getCodePointBeforeCursor();
        if (-1 == cp || settings.isWordSeparator(cp) || settings.isWordConnector(cp)) {
            CharSequence token = getTextAfterCursor(1, 0);
            result = !TextUtils.isEmpty(token)
                    && !settings.isWordSeparator(token.charAt(0))
                    && !settings.isWordConnector(token.charAt(0));
        }
        return result;
    }

    public void removeTrailingSpace() {
        // Checks the cache, then deletes one char through deleteSurroundingText, which updates
        // both the editor and the cache.
        if (' ' == getCodePointBeforeCursor()) {
            deleteSurroundingText(1, 0);
        }
    }

    /**
     * Returns null when a non-separator char follows the cursor. Otherwise it takes the word at
     * the cursor, strips leading apostrophes and keeps the word only if its last code point is
     * defined and not a separator and its first char is a letter, so "'hello" gives "hello".
     */
    public CharSequence getWordBeforeCursor() {
        CharSequence word = null;
        final KeyboardSettings settings = (KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING);
        CharSequence token = getTextAfterCursor(1, 0);
        boolean hasWordAfterCursor = !TextUtils.isEmpty(token)
                && !settings.isWordSeparator(token.charAt(0));
        if (!hasWordAfterCursor) {
            word = getWordText(settings.getWordSeparators());
            while (!TextUtils.isEmpty(word) && '\'' == word.charAt(0)) {
                word = word.subSequence(1, word.length());
            }
            if (TextUtils.isEmpty(word)) {
                word = null;
            } else {
                int cp = Character.codePointBefore(word, word.length());
                if (!Character.isDefined(cp)) {
                    word = null;
                } else if (settings.isWordSeparator(cp)) {
                    word = null;
                } else {
                    char ch = word.charAt(0);
                    if (word.length() == 1 && !Character.isLetter(ch)) {
                        word = null;
                    } else if (!Character.isLetter(ch)) {
                        word = null;
                    }
                }
            }
        }
        return word;
    }
}
