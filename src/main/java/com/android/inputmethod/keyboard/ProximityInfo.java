package com.android.inputmethod.keyboard;

import android.util.SparseArray;

/**
 * Where each key of a keyboard lies, so that a typed key can be told from its neighbours.
 */
public class ProximityInfo {
    private final SparseArray<int[]> keyCenters = new SparseArray<>();
    private final int mostCommonKeyWidth;

    public ProximityInfo(int mostCommonKeyWidth) {
        this.mostCommonKeyWidth = mostCommonKeyWidth;
    }

    public void addKey(int code, int centerX, int centerY) {
        keyCenters.put(Character.toLowerCase(code), new int[]{centerX, centerY});
    }

    /**
     * Whether the two keys are next to each other (within one and a half key widths).
     */
    public boolean isNearby(int code1, int code2) {
        int[] center1 = keyCenters.get(Character.toLowerCase(code1));
        int[] center2 = keyCenters.get(Character.toLowerCase(code2));
        if (center1 == null || center2 == null) {
            return false;
        }
        long dx = center1[0] - center2[0];
        long dy = center1[1] - center2[1];
        long limit = mostCommonKeyWidth * 3L / 2;
        return dx * dx + dy * dy <= limit * limit;
    }
}
