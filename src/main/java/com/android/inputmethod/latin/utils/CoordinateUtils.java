package com.android.inputmethod.latin.utils;

/**
 * A point kept in an int array of two: x first, then y, the layout View.getLocationOnScreen
 * fills.
 */
public final class CoordinateUtils {
    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;

    private CoordinateUtils() {
    }

    public static int[] newInstance() {
        return new int[2];
    }

    public static int x(int[] coords) {
        return coords[INDEX_X];
    }

    public static int y(int[] coords) {
        return coords[INDEX_Y];
    }
}
