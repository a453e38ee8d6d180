package com.bralerix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bralerix.ui.StoreHost.shown;
import static com.bralerix.ui.StoreHost.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.model.app.Theme;
import com.bralerix.request.RequestManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The online store: its pages filled from the backend (a MockWebServer that RequestManager's
 * api_base_url points at), and where their items lead.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    private Activity open(int category, String title) {
        return Robolectric.buildActivity(CategoryActivity.class, CategoryActivity.createIntent(app, category, title))
                .setup().get();
    }

    private RecordedRequest request() throws InterruptedException {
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
        server.shutdown();
    }

    @Test
    public void homePageShowsTheBackendRowsAndOpensTheirItems() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":["
                + "{\"type\":2,\"key\":\"cats\",\"title\":\"Categories\",\"url\":\"app://store/categories\","
                + "\"items\":[{\"key\":\"love\",\"name\":\"Love\",\"url\":\"app://store/categories/love\"}]},"
                + "{\"type\":2,\"key\":\"picks\",\"title\":\"Picks\",\"items\":[{\"key\":\"ocean\",\"name\":\"Ocean\","
                + "\"url\":\"app://store/themes/ocean\",\"pkgName\":\"com.ikeyboard.theme.ocean\"}]}]}"));
        Activity home = open(6, "Home");
        assertEquals("Home", home.getTitle().toString());
        assertTrue(request().getPath().startsWith("/layouts/home?"));

        tap(shown(home, "Love"));
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryThemesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("love", category.getStringExtra("extra_key"));
        tap(shown(home, "Categories"));
        assertEquals("Categories", shadowOf(home).getNextStartedActivity().getStringExtra("extra_title"));
        tap(shown(home, "Ocean"));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Picks", detail.getStringExtra("key_category_name"));
    }

    @Test
    public void themePageListsTheBackendThemesAndOpensOne() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"key\":\"ocean\",\"name\":\"Ocean\","
                + "\"pkgName\":\"com.ikeyboard.theme.ocean\",\"author\":{\"name\":\"Ann\"}},{\"key\":\"rose\",\"name\":\"Rose\"}]}"));
        Activity themes = open(0, "Themes");
        assertTrue(request().getPath().startsWith("/themes?app_key="));
        assertTrue(shown(themes, "Ann") != null);
        tap(shown(themes, "Rose"));
        Intent detail = shadowOf(themes).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("rose", ((Theme) detail.getParcelableExtra("key_theme")).key);
    }

    @Test
    public void emojiPageListsTheBackendPacks() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"pkgName\":\"com.emoji.pack.a\",\"name\":\"Cats\","
                + "\"downloadUrl\":\"market://details?id=com.emoji.pack.a\"}]}"));
        Activity emoji = open(1, "Emoji");
        assertTrue(request().getPath().startsWith("/emojis?app_key="));
        View row = (View) shown(emoji, "Cats").getParent();
        row.findViewById(R.id.emoji_action).performClick();
        assertEquals("market://details?id=com.emoji.pack.a",
                shadowOf(emoji).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.emoji_preview).performClick();
        assertEquals(EmojiDetailActivity.class.getName(),
                shadowOf(emoji).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedOrForbiddenRequestShowsTheEmptyList() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        Activity themes = open(0, "Themes");
        assertTrue(shown(themes, app.getString(R.string.list_empty)) != null);

        // Before the user allows the network, nothing is asked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_allow_network", false).commit();
        Activity emoji = open(1, "Emoji");
        assertTrue(shown(emoji, app.getString(R.string.list_empty)) != null);
        request();
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
        assertFalse(emoji.isFinishing());
    }
}
