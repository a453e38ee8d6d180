/*
 * Text measuring and classification helpers for keyboard labels and typed words. The width helpers
 * temporarily change a Paint's typeface or horizontal scale, so callers sharing that Paint see the
 * scale set by the last call. The predicates match a word against patterns for domains, e-mail
 * addresses, URLs, hashtags and phone-like strings.
 */
package com.bralerix.inputmethod.keyboard.ui.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;

public class TextUtil {
    /**
     * Resets the paint's horizontal scale to 1 before measuring so the result does not depend on
     * an earlier shrink; e.g. text 200 px wide with a 150 px limit returns 0.75, and text that
     * fits returns 1.0.
     */
    public static float getScaleFactor(TextView view, int maxLineWidth) {
        TextPaint paint = view.getPaint();
        paint.setTextScaleX(1.0f);
        int textWidth = measureWidth(view.getText(), view.getPaint());
        float scalex = 1.0f;
        if (textWidth > maxLineWidth) {
            scalex = ((float) maxLineWidth) / ((float) textWidth);
        }
        return scalex;
    }

    /**
     * If the text would need squeezing below minEllipsizedRatio, it is instead cut in the middle
     * to a width that fits once scaled by that ratio. For example, targetWidth 100 and ratio 0.8
     * give a 125 px budget; if the ellipsized result still measures 130, the budget becomes 250 −
     * 130 − 2 = 118 and the text is ellipsized again.
     */
    public static void ellipsizeToFit(TextView view, int targetWidth, float minEllipsizedRatio) {
        CharSequence text = view.getText();
        TextPaint paint = view.getPaint();
        float scaleFactor = getScaleFactor(view, targetWidth);
        if (scaleFactor < minEllipsizedRatio) {
            float minEllipsizedWidth = ((float) targetWidth) / minEllipsizedRatio;
            CharSequence ellipsized = TextUtils.ellipsize(text, paint, minEllipsizedWidth, TextUtils.TruncateAt.MIDDLE);
            float ellipsizedLine1Width = (float) measureWidth(ellipsized, paint);
            if (ellipsizedLine1Width >= minEllipsizedWidth) {
                ellipsized = TextUtils.ellipsize(text, paint, (2.0f * minEllipsizedWidth) - ellipsizedLine1Width - 2.0f, TextUtils.TruncateAt.MIDDLE);
            }
            view.setText(ellipsized);
        }
        // Scale never drops below the minimum ratio, which is why the text was shortened above
        // instead.
        view.setTextScaleX(Math.max(scaleFactor, minEllipsizedRatio));
    }

    /**
     * Returns 0 for null or empty text. Glyphs are measured with the typeface implied by the
     * text's StyleSpan, so bold labels measure wider.
     */
    public static int measureWidth(CharSequence text, TextPaint paint) {
        int textWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            Typeface original = paint.getTypeface();
            paint.setTypeface(getTypefaceFor(text));
            int N = text.length();
            float[] widths = new float[N];
            int count = paint.getTextWidths(text, 0, N, widths);
            // each glyph width is rounded up separately
            for (int i = 0; i < count; i++) {
                // Adding 0.5 before rounding makes an exact 3.0 px glyph count as 4, so the total
                // can exceed the paint's own measurement by up to one pixel per glyph.
                textWidth += Math.round(0.5f + widths[i]);
            }
            paint.setTypeface(original);
        }
        return textWidth;
    }

    /**
     * Returns whether the text fits the spacebar at full size or when squeezed to no less than
     * 80%. On the squeeze path it leaves the paint's scale changed.
     */
    public static boolean fitsSpacebar(int maxWidth, String text, Paint paint) {
        int finalMaxWidth = maxWidth - (((int) AppContext.getInstance().getResources().getDimension(R.dimen.language_on_spacebar_horizontal_margin)) * 2);
        paint.setTextScaleX(1.0f);
        float textWidth = paint.measureText(text);
        // This first test compares against the full width, not the margin-reduced width, so text
        // between the two passes without being scaled.
        if (textWidth < ((float) maxWidth)) {
            return true;
        }
        float scaleX = ((float) finalMaxWidth) / textWidth;
        // For example, a 100 px finalMaxWidth and 130 px text give a scale of about 0.77, which is
        // rejected.
        if (scaleX < 0.8f) {
            return false;
        }
        paint.setTextScaleX(scaleX);
        if (paint.measureText(text) < ((float) finalMaxWidth)) {
            return true;
        }
        return false;
    }

    /**
     * Only the final run of characters in the 46–122 code point range is examined, so anything
     * before a space or other out-of-range character is ignored.
     */
    public static boolean looksLikeDomain(CharSequence str) {
        int len = str.length();
        if (len == 0) {
            return false;
        }
        boolean hasSlash = false;
        boolean hasDot = false;
        int consecutiveWs = 0;
        int consecutiveSlashes = 0;
        int lastCodePoint = 0;
        // walks backwards over the trailing run of characters between '.' (46) and 'z' (122)
        while (len > 0) {
            int adv = Character.offsetByCodePoints(str, len, -1);
            lastCodePoint = Character.codePointBefore(str, len);
            if (lastCodePoint < 46 || lastCodePoint > 122) {
                break;
            }
            if (46 == lastCodePoint) {
                hasDot = true;
            }
            if (47 == lastCodePoint) {
                hasSlash = true;
                consecutiveSlashes++;
                if (2 == consecutiveSlashes) {
                    return true;
                }
            } else {
                consecutiveSlashes = 0;
            }
            // Counts adjacent 'w' (119); because it resets on any other character, the value left
            // after the loop is the number of w's at the front of the run.
            if (119 == lastCodePoint) {
                consecutiveWs++;
            } else {
                consecutiveWs = 0;
            }
            len = adv;
        }
        if (2 < consecutiveWs && hasDot) {
            return true;
        }
        // A run that starts with a single '/' and is preceded by nothing or whitespace, such as
        // "/path", also counts.
        if (1 == consecutiveSlashes && (len == 0 || Character.isWhitespace(lastCodePoint))) {
            return true;
        }
        if (!hasDot || !hasSlash) {
            return false;
        }
        return true;
    }

    /**
     * Only a SpannableString is inspected, and only its first StyleSpan; style 1 (bold) selects
     * the bold default face, and any other text gets the plain default.
     */
    private static Typeface getTypefaceFor(CharSequence text) {
        Typeface typeface;
        if (text instanceof SpannableString) {
            StyleSpan[] spans = (StyleSpan[]) ((SpannableString) text).getSpans(0, text.length(), StyleSpan.class);
            if (spans.length == 0) {
                typeface = Typeface.DEFAULT;
            } else {
                typeface = spans[0].getStyle() == 1 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            return typeface;
        }
        return Typeface.DEFAULT;
    }

    public static boolean isEmail(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        return word.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
    }

    public static boolean isWebUrl(String word) {
        if (TextUtils.isEmpty(word)) {
            return false;
        }
        // Both patterns must match the whole word: either a scheme-prefixed URL or a host with a
        // 2–6 lowercase-letter suffix and an optional path.
        if (word.matches("((https?|ftp|file)://)[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]") || word.matches("[-a-zA-Z0-9@:%._+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_+.~#?&/=]*)")) {
            return true;
        }
        return false;
    }

    public static boolean isHashtag(String word) {
        return !TextUtils.isEmpty(word) && word.startsWith("#");
    }

    public static boolean isPhoneLike(String word) {
        // Needs at least two characters, all digits or _ , ( ) + -, so "12" qualifies and "1" does
        // not.
        return !TextUtils.isEmpty(word) && word.matches("[0-9_,()+\\-]{2,}");
    }
}
