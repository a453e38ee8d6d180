/*
 * Watches typed text for a trailing arithmetic expression and, while automatic calculation is on,
 * shows its value on the smart-feature board. onTextInput cuts the expression out with EXPRESSION,
 * skips it when it equals lastExpression, and evaluates it through TERM. onStartInput and reset
 * clear lastExpression so the same expression can be shown again.
 */
package com.bralerix.intellijent.calculator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.intelligent.SmartReplyView;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.intellijent.IntelligentService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Automatic calculation: when the text ends in an arithmetic expression such as "12*3+4" (numbers
 * with + - * / × ÷), its value is shown as a smart-feature suggestion, "= 40".
 */
public class CalculatorFeature implements IntelligentService {
    /**
     * Anchored at the end of the text and needs at least one operator, so a bare "12" matches
     * nothing; a trailing "=" is allowed.
     */
    private static final Pattern EXPRESSION =
            Pattern.compile("\\d+(\\.\\d+)?(\\s*[-+*/×÷]\\s*\\d+(\\.\\d+)?)+\\s*=?\\s*$");
    private static final Pattern TERM = Pattern.compile("([-+*/×÷])?\\s*(\\d+(\\.\\d+)?)");
    /**
     * Up to eight decimals with trailing zeros dropped: 10/4 gives "2.5", 1/3 gives "0.33333333".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.########");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastExpression = "";

    @Override
    public void attachContext(Context context) {
        // The result board is found through BoardManager, so no context is kept.
    }

    @Override
    public void onTextInput(CharSequence input) {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (input == null || !settings.isAutomaticCalculation()) {
            return;
        }
        Matcher matcher = EXPRESSION.matcher(input);
        final String expression = matcher.find() ? matcher.group().replace("=", "").trim() : "";
        // An empty expression is stored too, so after text without one, the next expression is
        // shown even if it repeats the earlier one.
        if (expression.equals(lastExpression)) {
            return;
        }
        lastExpression = expression;
        final Double value = expression.isEmpty() ? null : evaluate(expression);
        if (value != null && !value.isInfinite() && !value.isNaN()) {
            // The board is touched only from this Runnable on the main looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<String> suggestions = new ArrayList<>();
                    suggestions.add("= " + FORMAT.format(value));
                    BoardManager.showBoard(PanelType.BOARD_SMART_FEATURE);
                    SmartReplyView view = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
                    if (view != null) {
                        view.setSuggestions(suggestions);
                    }
                }
            });
        }
    }

    /**
     * The value with * and / before + and -, or null for a division by zero.
     */
    static Double evaluate(String expression) {
        Matcher term = TERM.matcher(expression);
        // product holds the running * and / chain, and sum holds the finished chains. Trace
        // "12*3+4": 12, with no operator, is taken as + and starts product 12; *3 makes 36; +4
        // adds 36 to sum and starts product 4; the return gives 40.
        double sum = 0;
        double product = 0;
        char pending = '+';
        while (term.find()) {
            char operator = term.group(1) == null ? '+' : term.group(1).charAt(0);
            double number = Double.parseDouble(term.group(2));
            if (operator == '*' || operator == '×') {
                product *= number;
            } else if (operator == '/' || operator == '÷') {
                if (number == 0) {
                    return null;
                }
                product /= number;
            } else {
                // A + or - closes the chain into sum with the sign that opened it.
                sum += pending == '-' ? -product : product;
                product = number;
                pending = operator;
            }
        }
        return sum + (pending == '-' ? -product : product);
    }

    @Override
    public void onStartInput(Context context) {
        lastExpression = "";
    }

    @Override
    public void reset() {
        lastExpression = "";
    }
}
