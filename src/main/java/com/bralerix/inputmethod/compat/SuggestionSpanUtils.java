/*
 * Wraps the whole text in one SuggestionSpan flagged as an auto-correction, with an empty list of
 * alternatives, so an editor can show it as a pending correction.
 */
package com.bralerix.inputmethod.compat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuggestionSpan;

public final class SuggestionSpanUtils {
    private SuggestionSpanUtils() {
    }

    /**
     * The text marked as about to be auto-corrected, which editors underline.
     */
    public static CharSequence withSuggestionSpan(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // The composing flag ties the span to the composing text, so it is meant to go when that
        // text is committed.
        spannable.setSpan(new SuggestionSpan(context, new String[0], SuggestionSpan.FLAG_AUTO_CORRECTION),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
        return spannable;
    }
}
