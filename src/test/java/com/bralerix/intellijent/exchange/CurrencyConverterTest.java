package com.bralerix.intellijent.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.intelligent.SmartReplyView;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.intellijent.IntelligentManager;
import com.bralerix.intellijent.IntelligentService;
import com.common.config.FeatureFlags;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Currency conversion offered over the keyboard while an amount with its currency is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                if (request.getPath().startsWith("/currency/symbols")) {
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":[{\"id\":\"USD\",\"symbol\":\"$\"},{\"id\":\"GBP\"},{\"id\":\"JPY\"}]}");
                }
                if (request.getPath().startsWith("/currency/rate?from=")) {
                    String from = request.getRequestUrl().queryParameter("from");
                    // GBP has no rate (0); JPY is refused.
                    String val = from.equals("GBP") ? "0" : "0.925";
                    return new MockResponse().setBody("{\"errorCode\":" + (from.equals("JPY") ? 1 : 0)
                            + ",\"data\":{\"from\":\"" + from + "\",\"to\":\"EUR\",\"val\":" + val + "}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        KeyboardHost.enableKeyboard(app);
        KeyboardHost.useBackend(app, server);
        // The application of this test starts its own smart features.
        ReflectionHelpers.<List<?>>getStaticField(IntelligentManager.class, "services").clear();
        IntelligentManager.init(app);
    }

    @After
    public void tearDown() throws Exception {
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
        server.shutdown();
    }

    /** The answers the smart feature row offers, empty while it is closed. */
    public static List<String> offered() {
        List<String> texts = new java.util.ArrayList<>();
        SmartReplyView row = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
        if (row != null && BoardManager.isPanelShowing(PanelType.BOARD_SMART_FEATURE)) {
            ViewGroup container = (ViewGroup) row.view;
            for (int i = 0; i < container.getChildCount(); i++) {
                texts.add(((TextView) container.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void typedAmountIsOfferedInTheUsersCurrency() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        host.setText("pay 10");
        host.type("usd");
        assertTrue(KeyboardHost.await(() -> offered().contains("= 9.25 EUR")));
        assertTrue(asked.contains("/currency/rate?from=USD"));
        SmartReplyView row = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
        ((ViewGroup) row.view).getChildAt(0).performClick();
        KeyboardHost.idle();
        assertEquals("pay 10usd= 9.25 EUR", host.text());
    }

    private int rates() {
        int count = 0;
        for (String path : asked) {
            count += path.startsWith("/currency/rate") ? 1 : 0;
        }
        return count;
    }

    /**
     * Hands the text before the cursor to the converter, as the input logic does on each key, and
     * checks what the row then offers (waiting for it, or a while for nothing).
     */
    private void typed(IntelligentService converter, String text, String... offers) throws Exception {
        converter.onTextInput(text);
        if (offers.length > 0) {
            assertTrue(text, KeyboardHost.await(() -> offered().equals(Arrays.asList(offers))));
        } else {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(text, Collections.emptyList(), offered());
        }
    }

    @Test
    public void amountsAndCurrenciesAreReadFromEitherSide() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        IntelligentService converter = IntelligentManager.get(CurrencyConverter.class);
        // Unit before the amount, no space; the symbol after it; ".5" reads as 0.5.
        typed(converter, "pay usd10", "= 9.25 EUR");
        typed(converter, "it is 20$", "= 18.5 EUR");
        typed(converter, "only .5$", "= 0.463 EUR");
        // Text that reads as no amount with its currency closes the row.
        typed(converter, "pay usd 10");
        for (String text : new String[] {"x$usd10", "10. $", "1.2.3$", "10$ ", "pay 10xyz", "pay 10"}) {
            typed(converter, text);
        }
        // More than 16 characters of amount are not converted.
        typed(converter, "12345678901234567usd");
        // USD and $ were asked once each; the rates are kept until the input ends.
        assertEquals(2, rates());
        host.ime.onFinishInput();
        typed(converter, "usd10", "= 9.25 EUR");
        assertEquals(3, rates());
    }

    @Test
    public void noRateNoSettingOrNoConsentOffersNothing() throws Exception {
        KeyboardHost host = KeyboardHost.start();
        host.showWindow();
        IntelligentService converter = IntelligentManager.get(CurrencyConverter.class);
        typed(converter, "gbp10");
        typed(converter, "jpy10");
        assertTrue(KeyboardHost.await(() -> rates() == 2));
        // The refused rate was not kept: JPY is asked again.
        typed(converter, "jpy20");
        assertTrue(KeyboardHost.await(() -> rates() == 3));

        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        settings.setCurrencyExchange(false);
        try {
            typed(converter, "usd30");
        } finally {
            settings.setCurrencyExchange(true);
        }
        // No consent, in the build where network use waits for it.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        PrefUtils.putBoolean(app, "pref_allow_network", false);
        typed(converter, "usd40");
        assertEquals(3, rates());
    }
}
