/*
 * Stand-in for the Pinyin engine's keyboard-side manager (the Pinyin engine is not part of this
 * tree): resetting it resets the engine's composing state.
 */
package com.android.inputmethod.pinyin;

public class PinyinManager {
    private static final PinyinManager sInstance = new PinyinManager();

    public static PinyinManager getInstance() {
        return sInstance;
    }

    public void reset() {
        PinyinEngine.getInstance().reset(false);
    }
}
