package com.bralerix.utils;

public class MathUtils {
    private static final float FLOAT_EPSILON = 1e-6f;

    /**
     * Equal within a small tolerance, so values that went through float arithmetic still match.
     */
    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < FLOAT_EPSILON;
    }
}
