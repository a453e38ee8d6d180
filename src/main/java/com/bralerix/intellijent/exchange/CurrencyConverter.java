/*
 * Watches text typed into the keyboard and, when it ends in an amount with a currency unit, shows
 * the converted value as a single smart-feature suggestion. onTextInput filters by setting,
 * keyboard type and network consent, then hands the text to one background thread. There, convert
 * picks a parser by the last character, checks the unit against the server's supported list, and
 * either uses a cached rate or fetches one. lastInput, parsedInput and pendingInput are shared
 * between that thread and network callbacks so stale replies can be dropped, and board updates are
 * posted to the main thread. No text is converted until the supported list has loaded.
 */
package com.bralerix.intellijent.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.analytics.EventTracker;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.listener.KeyboardLifecycleListener;
import com.bralerix.inputmethod.keyboard.ui.intelligent.SmartReplyView;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.intellijent.IntelligentService;
import com.bralerix.intellijent.exchange.parser.CurrencyParser;
import com.bralerix.intellijent.exchange.parser.NumberSuffixParser;
import com.bralerix.intellijent.exchange.parser.UnitPrefixParser;
import com.bralerix.intellijent.exchange.model.CurrencyConvertData;
import com.bralerix.intellijent.exchange.model.SupportData;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.ResultListData;
import com.bralerix.request.RequestManager;

import retrofit2.Call;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CurrencyConverter extends KeyboardLifecycleListener implements IntelligentService {

    /**
     * Set by attachContext and used for the screen check before showing a cached rate and for
     * event logging.
     */
    private Context context;

    /**
     * A single thread runs convert calls one at a time in the order texts arrive, so the lastInput
     * comparison sees each text in typing order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keeps at most three decimals and no grouping, so 1234.56789 becomes 1234.568; one instance
     * is shared by all converters, hence the lock in formatAmount.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.###");

    /**
     * Currency ids and symbols the server supports. The list is replaced as a whole and read from
     * the conversion thread, hence volatile. While it is empty, onTextInput converts nothing.
     */
    private volatile List<String> supportedSymbols = new ArrayList<>();

    private KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);

    /**
     * Rates keyed by the source code from each reply, so a lookup hits only when the parsed unit
     * text equals that code. Emptied on reset and at the end of each input session.
     */
    private ConcurrentHashMap<String, CurrencyConvertData> rateCache = new ConcurrentHashMap<>();

    /**
     * Whether this object is registered with LatinIME for the current input session; onFinishInput
     * clears it so the next session registers again.
     */
    private boolean registered = false;

    /**
     * lastInput is the last text convert saw, parsedInput the last one that parsed to an amount
     * and unit, and pendingInput the last one that also passed the length and support checks. They
     * are written on the conversion thread and compared inside network callbacks.
     */
    private volatile CharSequence lastInput = "", pendingInput = "", parsedInput = "";


    /**
     * Used for text ending in a digit, where the unit comes first, as in $100.
     */
    private CurrencyParser numberEndParser = new NumberSuffixParser();
    /**
     * Used for any other non-empty text, where the unit follows the amount, as in 100usd.
     */
    private CurrencyParser unitEndParser = new UnitPrefixParser();

    /**
     * DecimalFormat is not thread-safe, and this runs on both the conversion thread and the main
     * thread, so each call locks the shared formatter.
     */
    private String formatAmount(double amount){
        synchronized (decimalFormat) {
            return decimalFormat.format(amount);
        }
    }

    private CurrencyConverter(){
    }

    /**
     * Builds one suggestion such as "= 92.5 EUR", brings up the smart-feature board and fills it;
     * it touches views, so callers post it to the main thread.
     */
    private void showConversion(final double amount,final String to){
        String value = "= " + formatAmount(amount) + " " + to;
        List<String> suggestions = new ArrayList<>();
        suggestions.add(value);
        BoardManager.showBoard(PanelType.BOARD_SMART_FEATURE);
        SmartReplyView smartReplyView = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
        if(smartReplyView != null){
            smartReplyView.setSuggestions(suggestions);
        }
    }

    /**
     * The logged key is the amount and unit concatenated, so 100 USD is logged as 100.0USD.
     */
    private void trackShow(String num, String to) {
        EventTracker.Extra extra = new EventTracker.Extra();
        extra.putString("key", num);
        extra.putString("target", to);
        RnnTrace.logCompletionDetailed(context, "currency_conversion", "trigger", "show", extra);
    }

    /**
     * Takes both the id and the symbol of each entry and skips empty ones. The new list replaces
     * the old one in a single step once it is complete.
     */
    private void updateSupportedSymbols(List<SupportData> supportData){
        List<String> list = new ArrayList<>();
        for(SupportData data : supportData){
            if(!TextUtils.isEmpty(data.mId)){
                list.add(data.mId.intern());
            }

            if(!TextUtils.isEmpty(data.mSymbol)){
                list.add(data.mSymbol.intern());
            }
        }
        supportedSymbols = list;
    }

    /**
     * Runs on the conversion thread. Text equal to lastInput is ignored, so repeated calls with
     * the same text neither clear the board nor start a second request.
     */
    private void convert(final CharSequence input){
        final CurrencyParser parser = selectParser(input);
        CurrencyParser.ParseResult parseResult = parser.parse(input,null);
        if(!lastInput.equals(input)){
            lastInput = input;

            // Any change first clears a visible suggestion, so an outdated conversion does not
            // stay on screen while the new text is handled.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshBoard();
                }
            });

            if(parseResult != CurrencyParser.ParseResult.EMPTY){
                parsedInput = input;

                final double amount = parseResult.getAmount();
                final String unit = parseResult.getUnit();
                // Amounts whose formatted text is longer than 16 characters are ignored; for
                // example, 10000000000000000 has 17 digits.
                if(formatAmount(amount).length() > 16){
                    return;
                }

                if(!supportedSymbols.contains(unit.intern())){
                    return;
                }

                pendingInput = input;
                // A cached rate avoids a request. A rate at or near zero, or an unavailable
                // screen, shows nothing.
                if(rateCache.containsKey(unit)){
                    if(!pendingInput.equals(parsedInput)) return;
                    final CurrencyConvertData rate = rateCache.get(unit);
                    if(isZero(rate.val) || !ScreenUtils.isAvailable(context)) return;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showConversion(amount * rate.val,rate.to);
                            trackShow(amount + unit,rate.to);
                        }
                    });
                    return;
                }

                // No cached rate, so one is fetched. The callback keeps the input, amount and unit
                // of this call, so a late reply can be checked against the current text.
                RequestManager.getInstance().getApi().getCurrencyRate(unit).enqueue(new RequestManager.RequestCallback<ResultData<CurrencyConvertData>>(){
                    @Override
                    public void onFailure(Call<ResultData<CurrencyConvertData>> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onResponse(Response<ResultData<CurrencyConvertData>> response, final ResultData<CurrencyConvertData> data) {
                        if (data == null || data.errorCode != 0
                                || data.data == null || TextUtils.isEmpty(data.data.to)
                                || TextUtils.isEmpty(data.data.from)) {
                            return;
                        }

                        // The rate is cached under its source code even when the checks below then
                        // drop this reply, so later text with the same unit skips the request.
                        if(!rateCache.contains(data.data)){
                            rateCache.put(data.data.from,data.data);
                        }
                        // The reply is dropped if later text parsed but failed the length or
                        // support check, because then only parsedInput has moved on. It is also
                        // dropped once the text has changed since the request.
                        if(!pendingInput.equals(parsedInput) || !lastInput.equals(input)) return;

                        if(isZero(data.data.val)) return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showConversion(amount * data.data.val,data.data.to);
                                trackShow(amount + unit,data.data.to);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Any rate below 0.0000001, negative values included, counts as no rate.
     */
    private boolean isZero(double val){
        return val < 0.0000001;
    }

    /**
     * Decides by the last character alone: a digit means the unit precedes the amount; anything
     * else means the unit follows it.
     */
    private CurrencyParser selectParser(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return CurrencyParser.EMPTY_PARSER;
        } else if (input.charAt(input.length() - 1) >= '0' && input.charAt(input.length() - 1) <= '9') {
            return numberEndParser;
        } else {
            return unitEndParser;
        }
    }

    /**
     * Only way to get an instance, since the constructor is private.
     */
    public static CurrencyConverter create() {
        return new CurrencyConverter();
    }

    /**
     * Sends the request from the conversion thread. A failed reply, or one without a list, keeps
     * the previous supportedSymbols.
     */
    private void loadSupportData(){
        executor.execute(new Runnable(){
            @Override
            public void run() {
                RequestManager.getInstance().getApi().getSupportedSymbols().enqueue(new RequestManager.RequestCallback<ResultListData<SupportData>>(){
                    @Override
                    public void onFailure(Call<ResultListData<SupportData>> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onResponse(Response<ResultListData<SupportData>> response, ResultListData<SupportData> data) {
                        if(data == null || data.data == null) return;
                        updateSupportedSymbols(data.data);
                    }
                });
            }
        });
    }

    /**
     * Conversion and its requests depend on network consent.
     */
    private boolean isEnabled() {
        return GdprManager.getInstance().isNetworkAllowed();
    }

    private void refreshBoard() {
        SmartReplyView smartReplyView = (SmartReplyView) BoardManager.getBoard(PanelType.BOARD_SMART_FEATURE);
        if (smartReplyView != null && smartReplyView.isVisible()) {
            smartReplyView.clear();
        }
    }

    /**
     * Loads the supported list as soon as network use is allowed, so the first typed amount can
     * convert.
     */
    @Override
    public void attachContext(Context context) {
        this.context = context;
        if (isEnabled()) {
            loadSupportData();
        }
    }

    /**
     * Entry point for each text change. Until the supported list is present, text only triggers
     * another load and gets no suggestion.
     */
    @Override
    public void onTextInput(final CharSequence input) {
        if(!settings.isCurrencyExchangeEnabled()
                || InputViewManager.getInstance().isGameKeyboard() || !isEnabled()){
            return;
        }

        // Registers with LatinIME at most once per input session.
        if(!registered){
            LatinIME.getInstance().addListener(this);
            registered = true;
        }

        if(!hasSupportData()){
            loadSupportData();
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                convert(input);
            }
        });
    }

    /**
     * Reloads the supported list at the start of every input session.
     */
    @Override
    public void onStartInput(Context context) {
        loadSupportData();
    }

    @Override
    public void reset() {
        rateCache.clear();
    }

    /**
     * Drops cached rates so the next session fetches fresh ones, and lets the next text register
     * again.
     */
    @Override
    public void onFinishInput() {
        registered = false;
        rateCache.clear();
        super.onFinishInput();
    }

    public boolean hasSupportData(){
        return !supportedSymbols.isEmpty();
    }

}
