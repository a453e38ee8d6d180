package com.bralerix.inputmethod.keyboard.internal;

import com.bralerix.inputmethod.keyboard.Key;

/**
 * The state a key is drawn in, as the drawable state set its icon and background take.
 */
public enum KeyState {
    NORMAL(Key.KEY_STATE_SET),
    PRESSED(new int[]{android.R.attr.state_pressed});

    private final int[] stateSet;

    KeyState(int[] stateSet) {
        this.stateSet = stateSet;
    }

    public int[] getStateSet() {
        return stateSet;
    }
}
