/*
 * Creates an empty HashMap whose key and value types are inferred from the caller.
 */
package com.android.inputmethod.latin.utils;

import java.util.HashMap;

public final class ListFactory {
    private ListFactory() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
