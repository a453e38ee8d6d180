package com.bralerix.intellijent;

import android.content.Context;

/**
 * A smart feature that reacts to what is typed, such as currency conversion.
 */
public interface IntelligentService {
    void attachContext(Context context);

    void onTextInput(CharSequence input);

    void onStartInput(Context context);

    /**
     * Drops cached results, so they are fetched again.
     */
    void reset();
}
