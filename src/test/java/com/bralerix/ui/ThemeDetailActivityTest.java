package com.bralerix.ui;

import static com.bralerix.ui.StoreHost.await;
import static com.bralerix.ui.StoreHost.pack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.model.app.Theme;
import com.bralerix.service.PackThemeDownloadService;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * A theme's page: its detail from the backend, the download of its pack with progress, apply,
 * and the try page after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDetailActivityTest {

    static final String PACKAGE = "com.ikeyboard.theme.ocean";
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        StoreHost.start(app);
        server = StoreHost.backend(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Activity openDetail(String detailJson) throws Exception {
        server.enqueue(new MockResponse().setBody(detailJson));
        Theme theme = new Theme();
        theme.key = "ocean";
        Activity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                ThemeDetailActivity.createIntentFromTheme(app, theme, "category", "Love", 2)).setup().get();
        assertEquals("/themes/ocean?app_key=KA_OPPO_SE", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        return detail;
    }

    private String oceanJson() {
        return "{\"data\":{\"key\":\"ocean\",\"name\":\"Ocean\",\"pkgName\":\"" + PACKAGE + "\",\"downloadUrl\":\""
                + server.url("/packs/ocean.apk") + "\",\"author\":{\"name\":\"Ann\"}}}";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the download service as Android would for the intent the page sent. */
    private void runDownloadService() {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PackThemeDownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PackThemeDownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void themeIsDownloadedWithProgressThenAppliedAndTried() throws Exception {
        Activity detail = openDetail(oceanJson());
        await(() -> text(detail, R.id.text_author).equals("By Ann"));
        assertEquals("Download", text(detail, R.id.button_download));

        server.enqueue(new MockResponse().setBody(new Buffer().write(pack())).throttleBody(1024, 300, TimeUnit.MILLISECONDS));
        detail.findViewById(R.id.button_download).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_download).getVisibility());
        runDownloadService();
        await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return text(detail, R.id.text_download_percent).matches("[1-9][0-9]?%");
        });
        await(() -> text(detail, R.id.button_download).equals("Apply"));
        assertTrue(ThemeUtils.getPackFile(app, PACKAGE).isFile());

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
        Activity detail = openDetail(oceanJson());
        await(() -> text(detail, R.id.text_author).equals("By Ann"));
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
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(server.url("/packs/ocean.apk").toString(), retry.getStringExtra("url"));
        assertEquals(PACKAGE, retry.getStringExtra("package_name"));
        // A file that is no theme pack downloads, but applying it finds no theme.
        await(() -> text(detail, R.id.button_download).equals("Apply"));
        detail.findViewById(R.id.button_download).performClick();
        assertEquals("Download", text(detail, R.id.button_download));
        assertFalse(ThemeManager.getInstance().isThemeApplied(PACKAGE));
    }

    @Test
    public void downloadWaitsForTheNetworkAndTheKeyboardAndThePageNeedsATheme() throws Exception {
        Activity detail = openDetail(oceanJson());
        await(() -> text(detail, R.id.text_author).equals("By Ann"));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.findViewById(R.id.button_download).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Ime");
        detail.findViewById(R.id.button_download).performClick();
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("extra_step", 0));
        assertEquals(null, shadowOf(app).getNextStartedService());
        // Back slides the page out, then closes it.
        detail.onBackPressed();
        assertFalse(detail.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(detail.isFinishing());

        // Neither a theme nor an item: the page closes without asking the backend.
        Activity empty = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent(app, ThemeDetailActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(null, server.takeRequest(200, TimeUnit.MILLISECONDS));
    }
}
