/*
 * Factories for an empty ArrayList and ArrayDeque whose element type is inferred from the
 * assignment target.
 */
package com.android.inputmethod.latin.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    public static <E> ArrayDeque<E> newArrayDeque() {
        return new ArrayDeque<>();
    }
}
