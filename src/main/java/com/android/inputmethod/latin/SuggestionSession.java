package com.android.inputmethod.latin;

import com.android.inputmethod.latin.input.InputPointers;
import com.bralerix.inputmethod.keyboard.Keyboard;

/**
 * The word being composed: its code points with their touch points, where the cursor is in it,
 * and the correction offered for it.
 */
public class SuggestionSession {
    private final InputPointers composedData = new InputPointers();
    private final StringBuilder typedWord = new StringBuilder();
    private String autoCorrection;
    private String rejectedSuggestion;
    /** The whole word was put in at once (a picked candidate), not typed key by key. */
    private boolean batchMode;
    private int capitalizedMode;
    /** In UTF-16 units from the start of the word. */
    private int cursorPosition;

    public InputPointers getComposedData() {
        return composedData;
    }

    public boolean isComposingWord() {
        return typedWord.length() > 0;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public String getTypedWord() {
        return typedWord.toString();
    }

    /**
     * The length in code points.
     */
    public int size() {
        return typedWord.codePointCount(0, typedWord.length());
    }

    public void reset() {
        composedData.reset();
        typedWord.setLength(0);
        autoCorrection = null;
        rejectedSuggestion = null;
        batchMode = false;
        cursorPosition = 0;
    }

    public void addCodePoint(int codePoint, int x, int y) {
        // Typing on after a word put in whole makes it a typed word.
        batchMode = false;
        composedData.addPointer(codePoint, x, y);
        typedWord.appendCodePoint(codePoint);
        cursorPosition = typedWord.length();
        autoCorrection = null;
    }

    public void deleteLast() {
        if (typedWord.length() > 0) {
            typedWord.setLength(typedWord.offsetByCodePoints(typedWord.length(), -1));
            composedData.removeLast();
            cursorPosition = typedWord.length();
            autoCorrection = null;
        }
    }

    /**
     * Puts in a whole word, such as a picked candidate.
     */
    public void setTypedWord(String word) {
        setWord(word);
        batchMode = isComposingWord();
    }

    /**
     * Takes up a word of the text again, to be edited key by key; the cursor is put at its end.
     * Where its keys lie on the keyboard is not known, so its touch points are left out.
     */
    public void setComposingWord(CharSequence word, Keyboard keyboard) {
        setWord(word == null ? "" : word.toString());
    }

    private void setWord(String word) {
        composedData.reset();
        typedWord.setLength(0);
        typedWord.append(word);
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            composedData.addPointer(word.codePointAt(i), -1, -1);
        }
        cursorPosition = typedWord.length();
        autoCorrection = null;
        batchMode = false;
    }

    public void setCursorPositionWithinWord(int codePointOffset) {
        cursorPosition = typedWord.offsetByCodePoints(0,
                Math.max(0, Math.min(codePointOffset, size())));
    }

    public boolean isCursorInsideWord() {
        return isComposingWord() && cursorPosition != typedWord.length();
    }

    public boolean isAtStart() {
        return cursorPosition == 0;
    }

    /**
     * Moves the cursor by delta UTF-16 units if it stays within the word.
     */
    public boolean isValidDelta(int delta) {
        int position = cursorPosition + delta;
        if (position < 0 || position > typedWord.length()) {
            return false;
        }
        cursorPosition = position;
        return true;
    }

    /**
     * Whether the selection is a plain cursor at the end of the word.
     */
    public boolean isCursorAt(int selectionStart, int selectionEnd) {
        return selectionStart == selectionEnd && cursorPosition == typedWord.length();
    }

    public boolean isFirstCharCapitalized() {
        return isComposingWord() && Character.isUpperCase(typedWord.codePointAt(0));
    }

    /**
     * Whether it has letters and all of them are capitals.
     */
    public boolean isAllUpperCase() {
        boolean hasLetter = false;
        for (int i = 0; i < typedWord.length(); i = typedWord.offsetByCodePoints(i, 1)) {
            int codePoint = typedWord.codePointAt(i);
            if (Character.isLetter(codePoint)) {
                if (!Character.isUpperCase(codePoint)) {
                    return false;
                }
                hasLetter = true;
            }
        }
        return hasLetter;
    }

    public void setCapitalizedMode(int mode) {
        capitalizedMode = mode;
    }

    public int getCapitalizedMode() {
        return capitalizedMode;
    }

    public String getAutoCorrectionOrNull() {
        return autoCorrection;
    }

    public void setAutoCorrection(String correction) {
        autoCorrection = correction;
    }

    public boolean hasSuggestion() {
        return autoCorrection != null;
    }

    /**
     * Where the correction stands in the suggestions: after the typed word, or -1 with none.
     */
    public int getAutoCorrectIndex() {
        return autoCorrection != null ? 1 : -1;
    }

    /**
     * A word that was taken back must not be offered again for the same input.
     */
    public void setRejectedSuggestion(String word) {
        rejectedSuggestion = word;
    }

    public String getRejectedSuggestion() {
        return rejectedSuggestion;
    }

    /**
     * Suggestions are then made for the request's text, put in as a whole word.
     */
    public void setSuggestionRequest(SuggestionRequest request) {
        if (request != null && request.getText() != null) {
            setTypedWord(request.getText().toString());
        }
    }

    /**
     * Ends the word: what was typed and what went into the text are kept, and the composer is
     * cleared for the next word.
     */
    public LastComposedWord commitWord(int commitType, String committedWord, String separatorString,
            String prevWord) {
        LastComposedWord lastComposedWord = new LastComposedWord(commitType, getTypedWord(),
                committedWord, separatorString, prevWord, capitalizedMode);
        reset();
        return lastComposedWord;
    }
}
