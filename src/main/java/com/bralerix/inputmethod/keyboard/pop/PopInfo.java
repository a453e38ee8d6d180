package com.bralerix.inputmethod.keyboard.pop;

import android.util.SparseArray;

/**
 * Data handed to a popup, stored in numbered slots. Each popup documents what its slots hold.
 */
public class PopInfo {
    private final SparseArray<Object> slots = new SparseArray<>();

    public void put(int slot, Object value) {
        slots.put(slot, value);
    }

    /**
     * Returns null for an empty slot.
     */
    public Object getData(int slot) {
        return slots.get(slot);
    }
}
