/*
 * Drives the store's pages against a MockWebServer backend and checks both their requests and the
 * screens or intents they produce. The open helper starts CategoryActivity for a category number;
 * here 6 gives the home layout, 0 the theme list and 1 the emoji list, each read from its own
 * path. serve queues the next JSON body, request takes the next recorded request, and
 * runDownloadService starts the download service from the intent the page sent. Each test gets a
 * fresh backend in setUp, and tearDown shuts it down and restores the network flag a test may
 * change. The detail tests share openDetail, which loads one theme whose pack is downloaded from
 * the same server.
 */
package com.bralerix.ui;

import static com.bralerix.ui.StoreHost.await;
import static com.bralerix.ui.StoreHost.openNext;
import static com.bralerix.ui.StoreHost.pack;
import static com.bralerix.ui.StoreHost.shown;
import static com.bralerix.ui.StoreHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.model.app.Theme;
import com.bralerix.service.PackThemeDownloadService;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The online store: its pages filled from the backend (a MockWebServer that RequestManager's
 * api_base_url points at), where their items lead, and a theme's page: its detail, the download
 * of its pack with progress, apply and the try page after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CategoryActivityTest {

    /**
     * One package name links the served pack, the downloaded file, the applied theme and the
     * intent extras.
     */
    private static final String PACKAGE = "com.ikeyboard.theme.ocean";
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    /**
     * Read when the test instance is built, so tearDown can put back the static flag that one test
     * sets.
     */
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    private Activity open(int category, String title) {
        return Robolectric.buildActivity(CategoryActivity.class, CategoryActivity.createIntent(app, category, title))
                .setup().get();
    }

    /** Serves the JSON next, written with ' for ". */
    private void serve(String json) {
        // Every ' becomes ", so the JSON passed in must not hold a real apostrophe.
        server.enqueue(new MockResponse().setBody(json.replace('\'', '"')));
    }

    private RecordedRequest request() throws InterruptedException {
        // Waits up to five seconds; takeRequest returns null on timeout, which fails the
        // assertion.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request != null);
        return request;
    }

    @Before
    public void setUp() throws Exception {
        StoreHost.start(app);
        server = StoreHost.backend(app);
    }

    @After
    public void tearDown() throws Exception {
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
        server.shutdown();
    }

    @Test
    public void homePageShowsTheBackendRowsAndOpensTheirItems() throws Exception {
        // The rows use types 1, 2 and 3: a slider banner, titled lists and a theme card. Each
        // item's url picks where a tap leads: a category, a theme, an emoji pack, a web address,
        // or a plain value that leads nowhere.
        serve("{'data':["
                + "{'type':1,'items':[{'name':'Summer','url':'app://store/activity',"
                + "'downloadUrl':'https://example.com/summer'}]},"
                + "{'type':2,'key':'cats','title':'Categories','url':'app://store/categories',"
                + "'items':[{'key':'love','name':'Love','url':'app://store/categories/love'}]},"
                + "{'type':2,'title':'Picks','items':[{'key':'ocean','name':'Ocean','url':'app://store/themes/ocean'},"
                + "{'name':'Cats','url':'app://store/emojis/cats'},"
                + "{'name':'Site','url':'https://example.com/site'},{'name':'Plain','url':'plain'}]},"
                + "{'type':3,'items':[{'name':'Card','key':'card','pkgName':'com.ikeyboard.theme.card',"
                + "'url':'app://store/themes/card','downloadUrl':'https://example.com/card.apk'}]}]}");
        Activity home = open(6, "Home");
        assertEquals("Home", home.getTitle().toString());
        assertTrue(request().getPath().startsWith("/layouts/home?"));

        tap(shown(home, "Love"));
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryThemesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("love", category.getStringExtra("extra_key"));
        // Tapping a row's title opens the row's own url and passes its title along.
        tap(shown(home, "Categories"));
        assertEquals("Categories", shadowOf(home).getNextStartedActivity().getStringExtra("extra_title"));
        tap(shown(home, "Ocean"));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The theme detail gets the title of the row it was tapped in as its category name.
        assertEquals("Picks", detail.getStringExtra("key_category_name"));
        tap(shown(home, "Cats"));
        assertEquals(EmojiDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(shown(home, "Site"));
        assertEquals("https://example.com/site", shadowOf(home).getNextStartedActivity().getDataString());
        tap(shown(home, "Plain"));
        // An item whose url is neither an app link nor a web address starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        View slide = home.findViewById(R.id.slider);
        // Goes down through first children until it reaches the view that has the click listener,
        // because the slider's clickable item sits nested inside it.
        while (!slide.hasOnClickListeners()) {
            slide = ((ViewGroup) slide).getChildAt(0);
        }
        slide.performClick();
        Activity web = openNext(home);
        // The banner's downloadUrl opens in the web page with source=auto appended.
        assertEquals("https://example.com/summer?source=auto",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A theme card gets its pack at once.
        tap(shown(home, "Card"));
        // The service intent carries both the pack url and its package name.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("https://example.com/card.apk", download.getStringExtra("url"));
        assertEquals("com.ikeyboard.theme.card", download.getStringExtra("package_name"));
    }

    @Test
    public void theThemeGridsGetButtonDownloadsThePack() throws Exception {
        // server.url gives the mock server's own address, so the pack download also hits the
        // backend.
        serve("{'data':[{'key':'ocean','name':'Ocean','pkgName':'" + PACKAGE + "','downloadUrl':'"
                + server.url("/packs/ocean.apk") + "'}]}");
        Activity page = open(0, "Themes");
        // Takes the list request so that the next request() call sees the pack download.
        request();
        ((View) shown(page, "Ocean").getParent()).findViewById(R.id.theme_action).performClick();
        // This pack body is queued after the list response, so it answers the download service's
        // request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(pack())));
        runDownloadService();
        assertEquals("/packs/ocean.apk", request().getPath());
        await(() -> ThemeUtils.getPackFile(app, PACKAGE).isFile());
    }

    @Test
    public void themePageListsTheBackendThemesAroundItsAdAndOpensOne() throws Exception {
        // The first theme has an author but no key; T2 to T7 have the keys t2 to t7.
        StringBuilder themes = new StringBuilder("{'data':[{'name':'T1','author':{'name':'Ann'}}");
        for (int i = 2; i <= 7; i++) {
            themes.append(",{'key':'t").append(i).append("','name':'T").append(i).append("'}");
        }
        serve(themes.append("]}").toString());
        Activity page = open(0, "Themes");
        assertTrue(request().getPath().startsWith("/themes?app_key="));
        assertTrue(shown(page, "Ann") != null);
        // The ad takes the place after two rows; the theme after it is still the one tapped.
        tap(shown(page, "T7"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t7", ((Theme) detail.getParcelableExtra("key_theme")).key);
        // The position extra is 7 for T7, the seventh theme served.
        assertEquals(7, detail.getIntExtra("key_postion", 0));
    }

    @Test
    public void emojiPageListsTheBackendPacks() throws Exception {
        // Cats links to a market page as its download url, so its action button opens that link
        // instead of a download.
        serve("{'data':[{'name':'Dogs'},{'name':'Owls'},"
                + "{'pkgName':'com.emoji.pack.a','name':'Cats','downloadUrl':'market://details?id=com.emoji.pack.a'}]}");
        Activity emoji = open(1, "Emoji");
        assertTrue(request().getPath().startsWith("/emojis?app_key="));
        // Cats comes after the ad row, and its buttons are its own.
        View row = (View) shown(emoji, "Cats").getParent();
        row.findViewById(R.id.emoji_action).performClick();
        assertEquals("market://details?id=com.emoji.pack.a",
                shadowOf(emoji).getNextStartedActivity().getData().toString());
        // The preview opens the pack's detail page, and that page's download button opens the same
        // market link.
        row.findViewById(R.id.emoji_preview).performClick();
        Activity detail = openNext(emoji);
        assertTrue(detail instanceof EmojiDetailActivity);
        detail.findViewById(R.id.button_download).performClick();
        assertEquals("market://details?id=com.emoji.pack.a", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedOrForbiddenRequestShowsTheEmptyList() throws Exception {
        // A server error leaves the theme list showing its empty text.
        server.enqueue(new MockResponse().setResponseCode(500));
        Activity themes = open(0, "Themes");
        assertTrue(shown(themes, app.getString(R.string.list_empty)) != null);

        // Before the user allows the network, in the build where it waits for that, nothing is asked.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        // commit writes the preference synchronously, so it is in place before the emoji page
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_allow_network", false).commit();
        Activity emoji = open(1, "Emoji");
        assertTrue(shown(emoji, app.getString(R.string.list_empty)) != null);
        // Takes the theme page's earlier request; the 200 ms wait after it then shows the emoji
        // page sent none.
        request();
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
        assertFalse(emoji.isFinishing());
    }

    /**
     * Serves one theme with an author and a pack on the mock server, and starts the detail page
     * from a Theme that carries only its key. The category, title and position 2 are passed along
     * with it.
     */
    private Activity openDetail() throws Exception {
        serve("{'data':{'key':'ocean','name':'Ocean','pkgName':'" + PACKAGE + "','downloadUrl':'"
                + server.url("/packs/ocean.apk") + "','author':{'name':'Ann'}}}");
        Theme theme = new Theme();
        theme.key = "ocean";
        Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                ThemeDetailActivity.createIntentFromTheme(app, theme, "category", "Love", 2)).setup().get();
        // The request path carries the theme's key, plus the app key in the query.
        assertEquals("/themes/ocean?app_key=KA_OPPO_SE", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the download service as Android would for the intent the page sent. */
    private void runDownloadService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PackThemeDownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds the service and runs it.
        Robolectric.buildService(PackThemeDownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void themeIsDownloadedWithProgressThenAppliedAndTried() throws Exception {
        Activity detail = openDetail();
        await(() -> text(detail, R.id.text_author).equals("By Ann"));
        assertEquals("Download", text(detail, R.id.button_download));

        // Throttled to 1024 bytes per 300 ms, the pack downloads slowly enough for an in-between
        // percentage to show.
        server.enqueue(new MockResponse().setBody(new Buffer().write(pack())).throttleBody(1024, 300, TimeUnit.MILLISECONDS));
        detail.findViewById(R.id.button_download).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_download).getVisibility());
        runDownloadService();
        await(() -> {
            // Idling the main looper lets posted progress updates reach the view; the pattern
            // accepts 1% to 99%, so only a value in progress matches.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return text(detail, R.id.text_download_percent).matches("[1-9][0-9]?%");
        });
        await(() -> text(detail, R.id.button_download).equals("Apply"));
        assertTrue(ThemeUtils.getPackFile(app, PACKAGE).isFile());

        // The second tap applies the theme, closes the page, and opens the try page with the
        // package in "name".
        detail.findViewById(R.id.button_download).performClick();
        assertTrue(ThemeManager.getInstance().isThemeApplied(PACKAGE));
        assertTrue(detail.isFinishing());
        Intent tryIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PACKAGE, tryIntent.getStringExtra("name"));
        ThemeTryActivity tryPage = Robolectric.buildActivity(ThemeTryActivity.class, tryIntent).setup().get();
        assertTrue(tryPage.findViewById(R.id.input).isShown());
    }

    @Test
    public void aFailedDownloadSaysSoAndCanBeRetriedAndABrokenPackIsNotApplied() throws Exception {
        Activity detail = openDetail();
        await(() -> text(detail, R.id.text_author).equals("By Ann"));
        // A 404 ends the download: a toast appears, the button goes back to Download, and the
        // progress layout is hidden.
        server.enqueue(new MockResponse().setResponseCode(404));
        detail.findViewById(R.id.button_download).performClick();
        runDownloadService();
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download", text(detail, R.id.button_download));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_download).getVisibility());

        // While it runs, the button on the progress bar starts it again for the same pack.
        server.enqueue(new MockResponse().setBody("not a pack").throttleBody(4, 300, TimeUnit.MILLISECONDS));
        detail.findViewById(R.id.button_download).performClick();
        runDownloadService();
        detail.findViewById(R.id.cancel_download).performClick();
        // The restarted download uses the same url and package as the first one.
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(server.url("/packs/ocean.apk").toString(), retry.getStringExtra("url"));
        assertEquals(PACKAGE, retry.getStringExtra("package_name"));
        // A file that is no theme pack downloads, but applying it finds no theme.
        await(() -> text(detail, R.id.button_download).equals("Apply"));
        detail.findViewById(R.id.button_download).performClick();
        // Applying the broken file puts the button back to Download and leaves the theme
        // unapplied.
        assertEquals("Download", text(detail, R.id.button_download));
        assertFalse(ThemeManager.getInstance().isThemeApplied(PACKAGE));
    }

    @Test
    public void downloadWaitsForTheNetworkAndTheKeyboardAndThePageNeedsATheme() throws Exception {
        Activity detail = openDetail();
        await(() -> text(detail, R.id.text_author).equals("By Ann"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the tap shows a toast and starts no service.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.findViewById(R.id.button_download).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(network);
        // When another input method is the default, the tap opens a setup step (extra_step 2)
        // instead of downloading.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
        detail.findViewById(R.id.button_download).performClick();
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("extra_step", 0));
        assertNull(shadowOf(app).getNextStartedService());
        // Back slides the page out, then closes it.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        // A second of idling runs the delayed close after the slide-out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(detail.isFinishing());

        // Neither a theme nor an item: the page closes without asking the backend.
        Activity empty = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent(app, ThemeDetailActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        // The 200 ms wait shows that the empty page sent no request.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }
}
