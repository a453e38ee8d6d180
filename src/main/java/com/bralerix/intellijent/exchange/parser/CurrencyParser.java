package com.bralerix.intellijent.exchange.parser;

import java.util.Locale;

/**
 * Finds an amount and its currency (id such as "USD" or symbol such as "$") at the end of typed
 * text.
 */
public abstract class CurrencyParser {
    /**
     * For text with nothing to parse.
     */
    public static final CurrencyParser EMPTY_PARSER = new CurrencyParser() {
        @Override
        public ParseResult parse(CharSequence source, Locale locale) {
            return ParseResult.EMPTY;
        }
    };

    /**
     * ParseResult.EMPTY when the text does not end in an amount with its currency.
     *
     * @param locale the locale of the unit's case, or null for the keyboard's
     */
    public abstract ParseResult parse(CharSequence source, Locale locale);

    public static class ParseResult {
        /**
         * The one result of text without an amount; compared by identity.
         */
        public static final ParseResult EMPTY = new ParseResult(0, "");

        private final double amount;
        private final String unit;

        public ParseResult(double amount, String unit) {
            this.amount = amount;
            this.unit = unit;
        }

        public double getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }
    }
}
