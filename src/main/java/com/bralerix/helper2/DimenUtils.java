package com.bralerix.helper2;

import android.content.Context;
import android.util.TypedValue;

public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Scales a size that holds text by the user's font scale.
     */
    public static float scaleDimension(Context context, float size) {
        return size * context.getResources().getConfiguration().fontScale;
    }
}
