package com.android.inputmethod.latin.utils;

import android.text.Spanned;
import android.text.style.SuggestionSpan;

/**
 * The word around the cursor in a piece of the editor's text: text is the word, found at
 * [start, end) of the piece, with the cursor at cursor.
 */
public class WordSpan {
    public final CharSequence text;
    private final CharSequence context;
    private final int start;
    private final int end;
    private final int cursor;

    public WordSpan(CharSequence context, int start, int end, int cursor) {
        this.context = context;
        this.start = start;
        this.end = end;
        this.cursor = cursor;
        this.text = context.subSequence(start, end);
    }

    public int length() {
        return end - start;
    }

    public int getCharsBeforeCursor() {
        return cursor - start;
    }

    public int getCharsAfterCursor() {
        return end - cursor;
    }

    /**
     * The suggestion spans the editor keeps over exactly this word.
     */
    public SuggestionSpan[] getSuggestionSpans() {
        if (!(context instanceof Spanned)) {
            return new SuggestionSpan[0];
        }
        Spanned spanned = (Spanned) context;
        SuggestionSpan[] spans = spanned.getSpans(start, end, SuggestionSpan.class);
        int count = 0;
        for (SuggestionSpan span : spans) {
            if (spanned.getSpanStart(span) == start && spanned.getSpanEnd(span) == end) {
                spans[count++] = span;
            }
        }
        SuggestionSpan[] result = new SuggestionSpan[count];
        System.arraycopy(spans, 0, result, 0, count);
        return result;
    }
}
