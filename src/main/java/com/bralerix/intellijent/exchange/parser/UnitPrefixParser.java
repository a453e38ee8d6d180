/*
 * Parses text ending in a currency unit written right after an amount, such as 12.5usd or pay
 * 12.5usd. It scans backwards over the unit, then over the amount digits with at most one dot, and
 * stops at the first whitespace before the amount. The unit is upper-cased with the given locale
 * or, when none is given, with the keyboard's current one.
 */
package com.bralerix.intellijent.exchange.parser;

import com.android.inputmethod.latin.LocaleManager;

import java.util.Locale;

public class UnitPrefixParser extends CurrencyParser {

    @Override
    public ParseResult parse(CharSequence source, Locale locale) {
        int i, amountStart = 0, amountEnd = -1, unitStart = -1;
        boolean decimalPoint = false;
        for (i = source.length() - 1; i >= 0; i --) {
            char now = source.charAt(i);
            // The first digit found from the end fixes where the amount ends and the unit begins;
            // a digit in the last place means no unit follows.
            if (org.apache.commons.lang3.CharUtils.isAsciiNumeric(now)) {
                if (i == source.length() - 1) {
                    //103
                    return ParseResult.EMPTY;
                }
                if (amountEnd == -1) {
                    amountEnd = i;
                    unitStart = i + 1;
                }
            } else if (!decimalPoint && now == '.') {
                decimalPoint = true;
                if (i == source.length() - 1) {
                    //10.
                    return ParseResult.EMPTY;
                }
                if (amountEnd == -1) {
                    //10.$
                    return ParseResult.EMPTY;
                }
            } else if (unitStart != -1) {
                //必须是前缀
                if (Character.isWhitespace(now)) {
                    // For pay 12.5usd, the space at index 3 puts the amount at indices 4 to 7,
                    // giving 12.5 and unit USD; with no space, the amount runs from the start of
                    // the text.
                    amountStart = i + 1;
                    break;
                } else {
                    return ParseResult.EMPTY;
                }
            } else if (Character.isWhitespace(now)) {
                return ParseResult.EMPTY;
            }
        }
    
        if (unitStart == -1) {
            return ParseResult.EMPTY;
        }
        if (amountEnd >= source.length()) {
            return ParseResult.EMPTY;
        }
        String amountStr = ((String) source).substring(amountStart, amountEnd + 1);
        // Text such as .5usd gives the amount 0.5.
        if (amountStr.startsWith(".")) {
            amountStr = "0" + amountStr;
        }
        double amount = Double.valueOf(amountStr);
        String unit = org.apache.commons.lang3.StringUtils.upperCase(((String) source).substring(unitStart).trim(), locale == null ? LocaleManager.getInstance().getCurrentLocale() : locale);
        return new ParseResult(amount, unit);
    }
}
