package com.bralerix.inputmethod.keyboard.input;

/**
 * The state of the automatic space around the cursor, kept by InputManager and driven by
 * InputLogic's separator handling.
 */
public enum PhantomSpaceState {
    /** No automatic space is pending or was just inserted. */
    NONE,
    /** A space is owed: the next word or picked suggestion gets one inserted first. */
    PHANTOM,
    /** A space was just typed after a word; a weak separator may remove or swap it. */
    WEAK,
    /** Punctuation was swapped in front of an automatic space ("word ," became "word, "). */
    SWAP_PUNCTUATION,
    /** A double space was just turned into the sentence separator and a space. */
    DOUBLE
}
