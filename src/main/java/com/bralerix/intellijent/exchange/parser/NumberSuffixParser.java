/*
 * Parses text ending in an amount with the currency unit written just before it, such as pay $100
 * or USD100. The scan runs backwards through three states: characters after the last digit, the
 * amount itself, then the unit. The unit ends at a whitespace or at the start of the text.
 */
package com.bralerix.intellijent.exchange.parser;

import java.util.Locale;

public class NumberSuffixParser extends CurrencyParser {

    /**
     * Stops the scan once the whitespace before the unit is reached; it is reset at the start of
     * every call.
     */
    private boolean done = false;

    @Override
    public ParseResult parse(CharSequence source, Locale locale) {
        int length = source.length();

        int amountStart = -1;

        int unitStart = -1;

        done = false;
        int state = 0;

        // scan backwards: the amount ends the text, the unit stands right before it
        for (int i = length - 1; i >= 0 && !done; i --) {
            char now = source.charAt(i);
            switch (state) {
                case 0:
                    if (isNumberChar(now)) {
                        state = 1;
                    }
                    break;
                case 1:
                    if (Character.isWhitespace(now)) {
                        // A space inside or right before the amount, as in USD 100, leaves no
                        // attached unit, so nothing parses.
                        return ParseResult.EMPTY;
                    }
                    if (!isNumberChar(now)) {
                        amountStart = i + 1;
                        state = 2;
                    }
                    break;
                case 2:
                    if (Character.isWhitespace(now)) {
                        done = true;
                        unitStart = i + 1;
                        break;
                    }
                    // A symbol such as - only marks a possible unit start and the scan goes on.
                    // The check after the loop rejects it unless it is at the text start or a
                    // space ended the scan. Example: for a-USD100, the - sets unitStart to 2, the
                    // scan reaches the start without a space, and the result is empty.
                    if (!isLetter(now) && !isNumberChar(now)) {
                        unitStart = i + 1;
                    }
                    break;

            }
        }

        if (state != 2) {
            //no unit in front of the amount
            return ParseResult.EMPTY;
        }

        if (amountStart == -1) {
            //pattern error
            return ParseResult.EMPTY;
        }

        if (unitStart == -1) {
            unitStart = 0;
        } else {
            if (!done && unitStart != 0) {
                //must be a whitespace
                return ParseResult.EMPTY;
            }
        }

        double amount;
        try {
            amount = Double.parseDouble(((String) source).substring(amountStart));
        } catch (Exception e) {
            return ParseResult.EMPTY;
        }
        // For pay $100, the amount starts at index 5 and the space at index 3 puts the unit at
        // index 4, giving 100 and unit $.
        String unit = ((String) source).substring(unitStart, amountStart).trim().toUpperCase();

        return new ParseResult(amount, unit);
    }

    private boolean isNumberChar(char character) {
        // Accepts digits and the dot; text with two dots still fails in parseDouble and gives an
        // empty result.
        return (character >= '0' && character <= '9') || (character == '.');
    }

    private boolean isLetter(char character) {
        return (character >= 'a' && character <= 'z' || (character >= 'A' && character <= 'Z'));
    }
}
