/*
 * Robolectric tests that drive the keyboard's native ad placements through the real screens: the
 * menu item, the function strip, the emoji panel, the emoji store list, the detail screen, and the
 * own-server ad client. Each test checks what the placement shows, which popup or intent a tap
 * starts, and which analytics events are logged. Events are read back from the Robolectric log
 * under the FirebaseAnalytics tag, so setUp clears the log, and some tests clear it again just
 * before a tap. Placements are steered by writing fields of the AdItemConfig objects AdManager
 * returns, and the tests set them back in finally blocks. Own-server ads come from a MockWebServer
 * that serves queued bodies per path prefix and is shut down in finally.
 */
package com.bralerix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.ad.cache.AdCache;
import com.bralerix.ad.config.AdItemConfig;
import com.bralerix.ad.config.CustomAdInfo;
import com.bralerix.ad.holder.IconTitleViewHolder;
import com.bralerix.ad.listener.AdLoadListener;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.ad.store.StoreLinker;
import com.bralerix.ad.view.NativeAdView;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.menu.view.MenuTest;
import com.bralerix.model.app.Item;
import com.bralerix.ui.CategoryActivity;
import com.bralerix.ui.EmojiDetailActivity;
import com.bralerix.ui.PrimaryActivity;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Native ads as the keyboard shows them, from the ad network's stand-in and from the app's own ad
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Application app;
    /**
     * Value of the static network flag when this test instance is created.
     * privacyConsentPreloadsAdsThatTheStripThenShows sets the flag to TRUE, and tearDown writes
     * this value back.
     */
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new process for each test: the app's context is this test's application.
        AppContext.init(app);
        // Clearing the log drops whatever was logged while the test application started, so
        // events() returns only what this test causes.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Put the static flag back, whether or not the test changed it.
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
    }

    /** The analytics events reported since the test began, in order. */
    private static List<String> events() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Takes the second space-separated word of each message as the event name. For
            // example, a message "event item_show_ad_popup" yields "item_show_ad_popup". A message
            // with no space would throw here.
            out.add(item.msg.split(" ")[1]);
        }
        return out;
    }

    @Test
    public void menuShowsAnAdItemWhoseTapOpensTheAdInAPopup() {
        // The user accepts the privacy notice: ads may load from then on. The menu's ads come
        // from the ad network here, shown in a popup.
        GdprManager.getInstance().onPrivacyPopDismiss(app);
        // The fields are written on the object getAdItemConfig returns, and the menu opened below
        // is expected to read them: network source, with display style 0 (a preview that opens a
        // popup).
        AdItemConfig config = AdManager.getInstance().getAdItemConfig("menu");
        config.adSource = AdManager.SOURCE_ADMOB;
        config.displayStyle = 0;
        KeyboardHost h = KeyboardHost.start();
        h.showWindow();
        MenuTest.tapMenuButton(h);
        List<String> titles = MenuTest.titles(MenuTest.menu(h));
        // Index 7 is the eighth entry of the menu, which must be the ad item.
        assertEquals("Ads", titles.get(7));
        // The menu is laid out before it is searched, so the recycler view's item views, the ad
        // view among them, are there to be found.
        MenuTest.layout(h);
        View adItem = MenuTest.menu(h).findViewById(R.id.recycler_view);
        NativeAdView adView = (NativeAdView) KeyboardHost.find(adItem, NativeAdView.class::isInstance);
        assertNotNull(adView);
        assertTrue(adView.hasAd());
        ViewGroup preview = adView.findViewById(R.id.ad_view_normal);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("menu_native", ((TextView) preview.findViewById(R.id.ad_title_text)).getText().toString());

        preview.getChildAt(0).performClick();
        // The tap posts its work; idling the main looper for 100 ms lets it run before the latest
        // popup is fetched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("menu_native", ((TextView) content.findViewById(R.id.ad_title_view)).getText().toString());
        assertEquals("Install", ((TextView) content.findViewById(R.id.ad_button_view)).getText().toString());
        assertNotNull(((ImageView) content.findViewById(R.id.ad_icon_view)).getDrawable());
        // events() rebuilds the list from the log on every call; the last entry must be the
        // popup's show event.
        assertEquals("item_show_ad_popup", events().get(events().size() - 1));

        // From here the log holds only the events of the install tap.
        ShadowLog.clear();
        content.findViewById(R.id.ad_button_view).performClick();
        // One tap on the button yields click, open and close in that order. The doubled underscore
        // in two names is how those event names are logged.
        assertEquals("[item_click_ad__popup, item_open_ad_popup, item_close_ad__popup]", events().toString());
        assertFalse("the closed ad takes its popup along", popup.isShowing());
    }

    @Test
    public void stripAdReportsItsShowingAndTapUnderTheirNames() {
        // Ads allowed, none loaded ahead (the one the app's start preloaded is taken out): the
        // strip loads its own, shown in place of a preview.
        GdprManager.getInstance().allowNetwork(app);
        // Lets pending start-up work, including the preload, finish first; otherwise the get below
        // could run before that ad reaches the cache.
        KeyboardHost.idle();
        // The returned ad is ignored. The call only empties the cache entry for the strip's ad
        // unit, which AdManager looks up from the placement name.
        AdCache.getInstance().get(AdManager.getInstance().getAdUnitId("top_bar_icon"));
        AdItemConfig config = AdManager.getInstance().getAdItemConfig("top_bar_icon");
        // Style 1 makes the strip show the network layout (ad_view_admob_app) instead of the
        // normal preview. The finally block sets it back to 0.
        config.displayStyle = 1;
        try {
            KeyboardHost h = KeyboardHost.start();
            h.showWindow();
            // The refresh event makes the keyboard refresh its strip; the idle that follows lets
            // the strip's own ad load complete.
            EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_REFRESH));
            KeyboardHost.idle();
            NativeAdView adView = (NativeAdView) KeyboardHost.find(
                    BoardManager.getFunctionStripView().getEntryView(), NativeAdView.class::isInstance);
            assertEquals(View.VISIBLE, adView.getVisibility());
            assertEquals(View.VISIBLE, adView.findViewById(R.id.ad_view_admob_app).getVisibility());
            // Expected order: the bar icon is shown, its ad is loaded, then the bar icon and the
            // ad are shown.
            assertEquals("[item_show_bar_icon, item_load_ad_icon, item_show_bar_icon, item_show_ad_icon]",
                    events().toString());

            ShadowLog.clear();
            adView.findViewById(R.id.ad_icon).performClick();
            assertEquals("[item_click_ad_icon, item_open_ad_icon, item_close_ad_icon]", events().toString());
            // After the close event the view reports no ad.
            assertFalse("a closed ad is let go", adView.hasAd());
        } finally {
            config.displayStyle = 0;
        }
    }

    /**
     * The app's ad server: it answers the ad requests with these bodies in turn, and any other
     * call of the app with 404. The app's backend client is pointed at it, as the api_base_url
     * setting does.
     */
    private MockWebServer adServer(String... bodies) throws Exception {
        // Only requests whose path starts with /ads/config draw from the queued bodies.
        return backend("/ads/config", bodies);
    }

    private MockWebServer backend(final String path, String... bodies) throws Exception {
        // Bodies are handed out in the order given, one per matching request. Once the queue is
        // empty, poll returns null and any further matching request gets 404.
        final Queue<String> answers = new ArrayDeque<>(Arrays.asList(bodies));
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Three outcomes: a path outside the prefix or an empty queue gives 404; a body
                // "HTTP <code>" becomes that status, since substring(5) skips "HTTP ", so "HTTP
                // 500" gives 500; any other body is served with a 200 status.
                String body = request.getPath().startsWith(path) ? answers.poll() : null;
                return body == null ? new MockResponse().setResponseCode(404)
                        : body.startsWith("HTTP ") ? new MockResponse().setResponseCode(Integer.parseInt(body.substring(5)))
                        : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The backend client is pointed at the started server.
        KeyboardHost.pointBackendAt(app, server);
        return server;
    }

    private static String ads(String... ads) {
        // Wraps the given JSON objects in the envelope the ad client reads: errorCode 0 and
        // data.ads as an array. For example, ads(x, y) gives [x,y], and ads() with no arguments
        // gives an empty array.
        return "{\"errorCode\":0,\"data\":{\"ads\":[" + String.join(",", ads) + "]}}";
    }

    /** The title of the ad that the menu's ad item shows once it has one. */
    private static TextView shownMenuAdTitle(KeyboardHost h) {
        NativeAdView adView = (NativeAdView) KeyboardHost.find(MenuTest.menu(h), NativeAdView.class::isInstance);
        // settle is expected to report whether hasAd became true; the assertion fails if the ad
        // never arrives.
        assertTrue(KeyboardHost.settle(adView::hasAd));
        return adView.findViewById(R.id.native_ad_view).findViewById(R.id.ad_title_text);
    }

    @Test
    public void ownServerAdInTheMenuOpensItsStorePageOrLink() throws Exception {
        // The first ad request gets a store ad (type 1, action a package name); the next gets a
        // link ad (type 2, action a URL).
        MockWebServer server = adServer(
                ads("{\"a\":\"Star Game\",\"b\":\"Play now\",\"type\":1,\"action\":\"com.example.game\"}"),
                ads("{\"a\":\"News Site\",\"type\":2,\"action\":\"https://news.example/today\"}"));
        GdprManager.getInstance().allowNetwork(app);
        try {
            // The shipped config gives the menu's ads to the app's own server.
            KeyboardHost h = KeyboardHost.start();
            MenuTest.tapMenuButton(h);
            TextView title = shownMenuAdTitle(h);
            RecordedRequest request = server.takeRequest();
            // The start may send other backend calls first, and they get 404; these are skipped
            // until the ad request comes.
            while (!request.getPath().startsWith("/ads/")) {
                request = server.takeRequest();
            }
            // Country and model are read from the test's environment, so the expected query is
            // built from the same values the app sends, with a fixed channel, the placement and
            // ver=11.
            assertEquals("/ads/config?country=" + Locale.getDefault().getCountry() + "&channel=KA_OPPO_SE&model="
                    + Build.MODEL + "&placement=menu&ver=11", request.getPath());
            assertEquals("Star Game", title.getText().toString());

            ((View) title.getParent()).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals("com.android.vending", store.getPackage());
            assertEquals("market://details?id=com.example.game", store.getDataString());
            assertTrue(events().toString(), events().contains("item_click_ad_menu"));

            // The next showing of the menu brings the next ad: a link, opened in the browser.
            PackageInfo browser = new PackageInfo();
            browser.packageName = "org.mozilla.firefox";
            // With this package installed, the link intent names it; with no such package
            // installed the intent names none (see houseAdLinksGoToTheStoreTheBrowserOrTheApp).
            shadowOf(app.getPackageManager()).installPackage(browser);
            MenuTest.tapMenuButton(h);
            // Two taps close the menu and open it again, so it asks for an ad again and gets the
            // second queued body.
            MenuTest.tapMenuButton(h);
            TextView nextTitle = shownMenuAdTitle(h);
            assertEquals("News Site", nextTitle.getText().toString());
            ((View) nextTitle.getParent()).performClick();
            Intent link = shadowOf(app).getNextStartedActivity();
            assertEquals("org.mozilla.firefox", link.getPackage());
            assertEquals("https://news.example/today", link.getDataString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void privacyConsentPreloadsAdsThatTheStripThenShows() {
        // The build where network use waits for the privacy notice's consent. This test's app
        // started in the default build, which preloaded an ad already: it is dropped, and the
        // preload of the start loads nothing now.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        KeyboardHost.idle();
        AdCache.getInstance().get("top_bar_icon_native");
        AdManager.getInstance().preload(app);
        // Idling after the preload lets any load it started finish before the cache is checked.
        KeyboardHost.idle();
        assertFalse(AdCache.getInstance().hasCachedAd("top_bar_icon_native"));
        // Consent starts a preload, which fills the strip's cache entry once the looper idles.
        GdprManager.getInstance().onPrivacyPopDismiss(app);
        KeyboardHost.idle();
        assertTrue(AdCache.getInstance().hasCachedAd("top_bar_icon_native"));

        KeyboardHost h = KeyboardHost.start();
        NativeAdView adView = (NativeAdView) KeyboardHost.find(
                BoardManager.getFunctionStripView().getEntryView(), NativeAdView.class::isInstance);
        assertTrue(adView.hasAd());
        // The strip took the cached ad when the keyboard started, and the cache hands an ad out
        // only once.
        assertFalse("handed out once", AdCache.getInstance().hasCachedAd("top_bar_icon_native"));
        // After a refresh the strip keeps showing the same ad with its icon preview.
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_REFRESH));
        assertEquals(View.VISIBLE, adView.getVisibility());
        ImageView preview = adView.findViewById(R.id.ad_view_normal).findViewById(R.id.ad_icon);
        assertNotNull(preview.getDrawable());
    }

    /** What a loader told its listener. */
    private static class Outcome implements AdLoadListener {
        final List<Object> loaded = new ArrayList<>();
        final List<String> failed = new ArrayList<>();

        @Override
        public void onAdLoaded(Object ad, String placement) {
            loaded.add(ad);
        }

        @Override
        public void onAdFailed(String placement) {
            failed.add(placement);
        }

        boolean told() {
            return loaded.size() + failed.size() > 0;
        }
    }

    @Test
    public void loadersCacheTheirPreloadsAndReportFailures() throws Exception {
        MockWebServer server = adServer(
                ads("{\"a\":\"Preloaded\",\"type\":2,\"action\":\"https://a.example\"}"),
                "HTTP 500",
                "{\"errorCode\":1}");
        try {
            // A preload (no listener) keeps the server's ad for the next load, which asks no one.
            new AdLoader().load(AdManager.SOURCE_CUSTOM, "emoji", null);
            assertTrue(KeyboardHost.settle(() -> AdCache.getInstance().hasCachedAd("emoji")));
            // The request count is taken after the preload, so the next assertion shows that the
            // cached load sent no request.
            int asked = server.getRequestCount();
            Outcome cached = new Outcome();
            new AdLoader().load(AdManager.SOURCE_CUSTOM, "emoji", cached);
            // The cached ad is read right after load returns, without settle, so it is delivered
            // synchronously.
            assertEquals("Preloaded", ((CustomAdInfo) cached.loaded.get(0)).a);
            assertEquals(asked, server.getRequestCount());

            // A server error, with no ads in the remote config either, and an answer without ads.
            Outcome error = new Outcome();
            // This load draws the second queued body, "HTTP 500"; settle waits for the listener
            // because the answer comes over the network.
            new AdLoader().load(AdManager.SOURCE_CUSTOM, "emoji", error);
            assertTrue(KeyboardHost.settle(error::told));
            assertEquals("[emoji]", error.failed.toString());
            Outcome empty = new Outcome();
            // This load draws the third body, whose errorCode is 1 and which carries no ads.
            new AdLoader().load(AdManager.SOURCE_CUSTOM, "emoji", empty);
            assertTrue(KeyboardHost.settle(empty::told));
            assertEquals("[emoji]", empty.failed.toString());
            // The failures are also reported under this analytics event.
            assertEquals("item_load_failure_custom_ad", events().get(events().size() - 1));

            // No server at all.
            server.shutdown();
            Outcome down = new Outcome();
            new AdLoader().load(AdManager.SOURCE_CUSTOM, "emoji", down);
            assertTrue(KeyboardHost.settle(down::told));
            assertEquals("[emoji]", down.failed.toString());
        } finally {
            server.shutdown();
        }

        // A placement without a source, an ad network request without an ad unit, and a
        // cancelled load.
        Outcome unknown = new Outcome();
        // Source 0 matches no loader, and the failure is reported before load returns, so no idle
        // is needed.
        new AdLoader().load(0, "nowhere", unknown);
        assertEquals("[nowhere]", unknown.failed.toString());
        Outcome noUnit = new Outcome();
        new AdLoader().load(AdManager.SOURCE_ADMOB, "", noUnit);
        KeyboardHost.idle();
        // Only the count is checked: one failure for the empty ad unit, after the looper idles.
        assertEquals(1, noUnit.failed.size());
        Outcome cancelled = new Outcome();
        AdLoader loader = new AdLoader();
        loader.load(AdManager.SOURCE_ADMOB, "menu_native", cancelled);
        // Cancelling right after load means the listener hears nothing, even after the looper has
        // run.
        loader.cancel();
        KeyboardHost.idle();
        assertFalse(cancelled.told());
        // Takes out whatever ad the cancelled load may have left in the cache for menu_native.
        AdCache.getInstance().get("menu_native");
    }

    @Test
    public void emojiStoreListShowsAnAdRow() throws Exception {
        GdprManager.getInstance().allowNetwork(app);
        // The store list fetched from /emojis holds three items; the ad row is placed among them.
        MockWebServer server = backend("/emojis", "{\"errorCode\":0,\"data\":[{\"pkgName\":\"a.emoji\",\"name\":\"One\"},"
                + "{\"pkgName\":\"b.emoji\",\"name\":\"Two\"},{\"pkgName\":\"c.emoji\",\"name\":\"Three\"}]}");
        try {
            Activity store = Robolectric.buildActivity(CategoryActivity.class,
                    CategoryActivity.createIntent(app, 1, "Emoji")).setup().get();
            View root = store.getWindow().getDecorView();
            // Polls until a CombineAdView exists in the activity and its ad_view is shown; both
            // conditions are checked on each poll.
            assertTrue(KeyboardHost.settle(() -> KeyboardHost.find(root, CombineAdView.class::isInstance) != null
                    && ((CombineAdView) KeyboardHost.find(root, CombineAdView.class::isInstance)).findViewById(R.id.ad_view).isShown()));
            CombineAdView row = (CombineAdView) KeyboardHost.find(root, CombineAdView.class::isInstance);
            View ad = row.findViewById(R.id.ad_view_admob_app);
            assertEquals(View.VISIBLE, ad.getVisibility());
            assertEquals("emoji_native", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
            // Once the ad is shown, the loading view is gone.
            assertEquals(View.GONE, row.findViewById(R.id.ad_view_loading).getVisibility());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void detailScreenShowsABannerAdOrItsEmptyView() {
        GdprManager.getInstance().allowNetwork(app);
        Item item = new Item();
        item.name = "Hearts";
        item.pkgName = "hearts.emoji";
        Activity detail = Robolectric.buildActivity(EmojiDetailActivity.class,
                EmojiDetailActivity.newIntent(app, item, "test")).setup().get();
        KeyboardHost.idle();
        NativeAdView adView = detail.findViewById(R.id.detail_native_ad);
        View banner = adView.findViewById(R.id.ad_view_admob_app);
        assertTrue(banner.isShown());
        assertEquals("detail_native", ((TextView) banner.findViewById(R.id.ad_title_view)).getText().toString());
        assertEquals("Install", ((TextView) banner.findViewById(R.id.ad_button_view)).getText().toString());

        // No ad to be had: the empty view stands in, and leads to the store.
        AdItemConfig config = AdManager.getInstance().getAdItemConfig("detail_native");
        String unit = config.adUnitId;
        // An empty ad unit makes the detail placement fail to load. The saved id is put back in
        // finally.
        config.adUnitId = "";
        try {
            // A new activity is built so that the detail screen loads with the emptied config.
            detail = Robolectric.buildActivity(EmojiDetailActivity.class,
                    EmojiDetailActivity.newIntent(app, item, "test")).setup().get();
            KeyboardHost.idle();
            View failed = detail.findViewById(R.id.detail_native_ad).findViewById(R.id.native_ad_view_failed);
            assertTrue(failed.isShown());
            ((ViewGroup) failed).getChildAt(0).performClick();
            // Tapping the empty view's first child starts an intent whose data ends with that
            // package id.
            assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=com.xinmei365.font"));
        } finally {
            config.adUnitId = unit;
        }
    }

    @Test
    public void emojiPanelShowsAnAdIcon() {
        GdprManager.getInstance().onPrivacyPopDismiss(app);
        KeyboardHost h = KeyboardHost.start();
        h.showWindow();
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        // Gives the emoji board's ad view 100 ms of main-looper time to take its ad.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        NativeAdView adView = h.inputView.findViewById(R.id.emoji_ad_view);
        assertTrue(adView.hasAd());
        View preview = ((ViewGroup) adView.findViewById(R.id.ad_view_normal)).getChildAt(0);
        assertNotNull(((ImageView) preview.findViewById(R.id.ad_icon)).getDrawable());
        // The front marker on the icon preview must be visible.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.emoji_keyboard_ad_front).getVisibility());
        preview.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("emoji_icon_native", ((TextView) content.findViewById(R.id.ad_title_view)).getText().toString());
        // The ad was loaded ahead by the app's start: its events reach the popup all the same.
        assertEquals("item_show_ad_popup", events().get(events().size() - 1));
        content.findViewById(R.id.ad_button_view).performClick();
        // Only the presence of the close event is checked here, not the full list or its order.
        assertTrue(events().toString(), events().contains("item_close_ad__popup"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void houseAdLinksGoToTheStoreTheBrowserOrTheApp() {
        // A store web URL passes through unchanged as the intent's data.
        assertEquals("https://play.google.com/store/apps/details?id=a.b",
                StoreLinker.buildMarketIntent("https://play.google.com/store/apps/details?id=a.b").getDataString());
        // A package name with a source becomes a market URL whose referrer is URL-encoded:
        // utm_source=menu turns into utm_source%3Dmenu.
        assertEquals("market://details?id=a.b&referrer=utm_source%3Dmenu",
                StoreLinker.buildMarketIntent("a.b", "menu").getDataString());
        // An https URL that is not a store page gives no market intent.
        assertNull(StoreLinker.buildMarketIntent("https://example.com/app"));
        // No known browser on the phone: the system picks one.
        assertTrue(StoreLinker.openInBrowser(app, "https://a.example"));
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());
        // An empty URL is refused, and the call returns false.
        assertFalse(StoreLinker.openInBrowser(app, ""));

        // A store ad whose link is no app opens this app instead.
        NativeAdView adView = new NativeAdView(app);
        adView.setAdViewHolder(new IconTitleViewHolder(
                LayoutInflater.from(app).inflate(R.layout.keyboard_menu_item, null)));
        CustomAdInfo ad = new CustomAdInfo();
        ad.a = "My App";
        ad.type = 1;
        ad.action = "My App";
        // The action is the title itself, neither a package nor a URL. The ad is handed straight
        // to onAdLoaded under the menu placement, with no loader involved.
        adView.onAdLoaded(ad, "menu");
        ((ViewGroup) adView.findViewById(R.id.ad_view_normal)).getChildAt(0).performClick();
        assertEquals(PrimaryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
