package com.bralerix.intellijent;

import android.content.Context;

import com.bralerix.intellijent.calculator.CalculatorFeature;
import com.bralerix.intellijent.exchange.CurrencyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the smart features when the app starts and holds them.
 */
public final class IntelligentManager {
    private static final List<IntelligentService> services = new ArrayList<>();

    private IntelligentManager() {
    }

    public static synchronized void init(Context context) {
        if (!services.isEmpty()) {
            return;
        }
        services.add(CurrencyConverter.create());
        services.add(new CalculatorFeature());
        for (IntelligentService service : services) {
            service.attachContext(context);
        }
    }

    /**
     * The feature of this class, or null when the app has none.
     */
    public static synchronized IntelligentService get(Class<?> type) {
        for (IntelligentService service : services) {
            if (type.isInstance(service)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Drops every feature's cached results, for instance once network use has been allowed.
     */
    public static synchronized void releaseAll(Context context) {
        for (IntelligentService service : services) {
            service.reset();
        }
    }
}
