package com.android.inputmethod.latin;

import android.text.TextUtils;

/**
 * The word last committed from the composer, kept so that a backspace right after can bring back
 * what was typed in place of a correction.
 */
public class LastComposedWord {
    public static final LastComposedWord EMPTY = new LastComposedWord(0, "", "", "", null, 0);

    /** 0 the typed word, 1 a picked suggestion, 2 an auto-correction. */
    public final int commitType;
    public final String typedWord;
    public final String committedWord;
    public final String separatorString;
    /** The word before, when the two were committed as a known phrase. */
    public final String prevWord;
    public final int capitalizedMode;
    private boolean active;

    public LastComposedWord(int commitType, String typedWord, String committedWord,
            String separatorString, String prevWord, int capitalizedMode) {
        this.commitType = commitType;
        this.typedWord = typedWord;
        this.committedWord = committedWord;
        this.separatorString = separatorString == null ? "" : separatorString;
        this.prevWord = prevWord;
        this.capitalizedMode = capitalizedMode;
        this.active = !TextUtils.isEmpty(committedWord);
    }

    /**
     * Only a commit that replaced the typed word, and that nothing has followed yet, can be
     * reverted.
     */
    public boolean canRevertCommit() {
        return active && !TextUtils.isEmpty(typedWord) && !TextUtils.equals(typedWord, committedWord);
    }

    public void deactivate() {
        active = false;
    }
}
