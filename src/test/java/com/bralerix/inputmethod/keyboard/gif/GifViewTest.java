/*
 * Tests the GIF tab of the fun panel against a MockWebServer that stands in for the app's backend.
 * The dispatcher records every request path, answers the tag and search endpoints with fixed JSON,
 * and answers any other path, such as a GIF download, with the six bytes "GIF89a". The tests open
 * the tab in a messenger package's editor, wait for the pager's tag pages, and follow a tapped GIF
 * to the share activity and the recent list. They also cover retry after missing consent or a
 * server error, and the local recent tag. useBackend and startedActivity are public statics that
 * other tests reuse.
 */
package com.bralerix.inputmethod.keyboard.gif;

import static com.bralerix.inputmethod.keyboard.FunContainerLayoutTest.touch;
import static com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.KeyboardHost;
import com.bralerix.helper.GdprManager;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.views.ErrorView;
import com.bralerix.inputmethod.keyboard.views.GifSearchView;
import com.bralerix.model.keyboard.LocalGif;
import com.bralerix.widget.viewpagerindicator.RecyclerViewIndicator;
import com.bralerix.share.MessageShareActivity;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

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

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher runs on the server's thread while the test reads the list, hence a
     * thread-safe copy-on-write list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read by the dispatcher at request time, so a test can switch the tags endpoint between 500
     * and 200 between requests.
     */
    private int tagStatus = 200;
    /**
     * The flag is static and one test changes it, so its value at construction is kept and
     * restored in stop.
     */
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    @Before
    public void backend() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Resource URLs are built from the server's own base URL so the app downloads the
                // GIF and MP4 from this same server.
                String base = server.url("/").toString();
                if (request.getPath().startsWith("/gif/tags")) {
                    // The tags endpoint answers with tagStatus and two tags, Happy and Sad; the
                    // body is the same even when the status is an error.
                    return new MockResponse().setResponseCode(tagStatus).setBody("{\"errorCode\":0,\"data\":{\"tagList\":["
                            + "{\"name\":\"Happy\",\"key\":\"happy\"},{\"name\":\"Sad\",\"key\":\"sad\"}]}}");
                }
                if (request.getPath().startsWith("/gif/search")) {
                    // The search endpoint answers every query with one resource, id 7, whose GIF
                    // and MP4 links both point back at this server with a file size of 6.
                    return new MockResponse().setBody("{\"errorCode\":0,\"data\":{\"resources\":[{\"id\":7,"
                            + "\"title\":\"Hi\",\"source\":\"Giphy\",\"gif\":{\"url\":\"" + base + "g/7.gif\",\"fileSize\":6},"
                            + "\"mp4\":{\"url\":\"" + base + "g/7.mp4\",\"fileSize\":6}}]}}");
                }
                // Any other path, such as g/7.gif, gets "GIF89a", which is 6 characters long and
                // matches the fileSize of 6 given above.
                return new MockResponse().setBody("GIF89a");
            }
        });
        useBackend(server);
    }

    /** Starts the server and points the app's backend client at it. */
    public static void useBackend(MockWebServer server) throws Exception {
        // The server must be started before pointBackendAt, since its URL and port only exist once
        // it listens.
        server.start();
        KeyboardHost.pointBackendAt(RuntimeEnvironment.getApplication(), server);
        // The file provider keeps its cache roots across tests; each test has its own data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() throws Exception {
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
        server.shutdown();
    }

    /** The keyboard in a messenger's editor with the GIF tab of the fun panel tapped. */
    private KeyboardHost openGifTab() throws Exception {
        return openGifTab(KeyboardHost.start().showWindow());
    }

    private KeyboardHost openGifTab(KeyboardHost host) throws Exception {
        // The package is set before the board opens, because the GIF tab is only shown for such
        // editors when the tabs are chosen.
        host.editorInfo.packageName = "com.facebook.orca";
        EmojiViewTest.openEmojiBoard(host);
        View gifTab = find(host.inputView, FunContainerLayout.class).findViewById(R.id.keyboard_gif);
        touch(gifTab);
        return host;
    }

    /** The GIF grid of the tag at this position of the tabs, once the pager built it. */
    private static GifSearchView page(KeyboardHost host, int position) {
        GifView gifView = find(host.inputView, GifView.class);
        // Returns null while no GifView is visible; pages in the pager are tagged with their
        // position.
        return gifView == null ? null
                : (GifSearchView) gifView.findViewById(R.id.emoji_keyboard_pager).findViewWithTag(position);
    }

    /** The next activity of this class the app started, waiting for it a while. */
    public static Intent startedActivity(Class<?> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda set the result, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        assertTrue(type.getName(), KeyboardHost.await(() -> {
            // Started intents are drained in order until one of the wanted class turns up; intents
            // of other classes are dropped from the queue.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void gifTabListsTheTagsGifsOfTheBackendAndATapSharesTheGifIntoTheEditorsApp() throws Exception {
        GdprManager.getInstance().allowNetwork(app);
        KeyboardHost host = openGifTab();
        // Page 1 is the first backend tag, and the wait lasts until its grid has items, meaning
        // tags and search both came back.
        assertTrue(KeyboardHost.await(() -> page(host, 1) != null && page(host, 1).getRecyclerView().getChildCount() > 0));

        GifView gifView = find(host.inputView, GifView.class);
        // Three tabs come from the two backend tags plus the recent tab at position 0, which the
        // last test opens.
        assertEquals(3, gifView.getIndicatorAdapter().getItemCount());
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/gif/tags?source=giphy")));
        // Page 1's search uses the key of the first tag, "happy", which is why this query must be
        // among the recorded paths.
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/gif/search?q=happy&lang=en&shuffle=1&type=base")));
        RecyclerView grid = page(host, 1).getRecyclerView();
        grid.getChildAt(0).performClick();
        Intent share = startedActivity(MessageShareActivity.class);
        assertEquals("com.facebook.orca", share.getStringExtra("share_package"));
        Uri uri = share.getParcelableExtra("share_uri");
        // The shared URI is read back through the content resolver; its first line is the
        // downloaded body, proving the file was fetched and served by the app's provider.
        assertEquals("GIF89a", new java.util.Scanner(app.getContentResolver().openInputStream(uri)).nextLine());
        // The tapped GIF is stored at the head of the recent list under its GIF URL.
        assertEquals(server.url("/g/7.gif").toString(), LocalGifStore.getRecentGifs().get(0).gifUrl);
    }

    @Test
    public void withoutConsentOrOnAServerErrorTheTabOffersRetryAndTheNextOpeningStartsOnEmojis() throws Exception {
        // The build where network use waits for the privacy notice's consent.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        // Without consent the tab shows an error, marks the view for reset, and makes no /gif/
        // request at all.
        KeyboardHost host = openGifTab();
        KeyboardHost.idle();
        GifView gifView = find(host.inputView, GifView.class);
        ErrorView error = find(gifView, ErrorView.class);
        assertNotNull(error);
        assertTrue(gifView.needsReset);
        assertTrue(paths.toString(), paths.stream().noneMatch(p -> p.startsWith("/gif/")));

        // needsReset makes the next opening of the board start on the emoji page with no GIF view
        // shown.
        BoardManager.closeBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        FunContainerLayout panel = find(host.inputView, FunContainerLayout.class);
        assertTrue(panel.findViewById(R.id.keyboard_emoji).isSelected());
        assertNull(find(host.inputView, GifView.class));

        GdprManager.getInstance().allowNetwork(app);
        // With consent given, the tags call now fails with 500, so the same GifView shows its
        // error view again.
        tagStatus = 500;
        touch(panel.findViewById(R.id.keyboard_gif));
        // Both conditions are awaited together, because the request is recorded before the error
        // view appears.
        assertTrue(KeyboardHost.await(() -> paths.stream().anyMatch(p -> p.startsWith("/gif/tags")) && find(gifView, ErrorView.class) != null));
        assertNotNull(find(gifView, ErrorView.class));

        tagStatus = 200;
        ((ViewGroup) find(gifView, ErrorView.class)).getChildAt(1).performClick();
        assertTrue(KeyboardHost.await(() -> gifView.getIndicatorAdapter().getItemCount() == 3));
        assertEquals(3, gifView.getIndicatorAdapter().getItemCount());
        assertFalse(gifView.needsReset);
    }

    @Test
    public void recentTagShowsTheGifsSentBeforeWithoutAskingTheBackend() throws Exception {
        GdprManager.getInstance().allowNetwork(app);
        KeyboardHost host = KeyboardHost.start().showWindow();
        // GIFs with only an MP4 link are told apart by it; sending one again keeps it once.
        LocalGif clip = new LocalGif();
        clip.mp4Url = server.url("/g/5.mp4").toString();
        LocalGifStore.addRecentGif(clip);
        LocalGif other = new LocalGif();
        other.mp4Url = server.url("/g/6.mp4").toString();
        LocalGifStore.addRecentGif(other);
        LocalGifStore.addRecentGif(clip);
        LocalGif sent = new LocalGif();
        sent.gifUrl = server.url("/g/9.gif").toString();
        LocalGifStore.addRecentGif(sent);
        openGifTab(host);
        // The recent page is at position 0, and its tab is clicked to show it.
        assertTrue(KeyboardHost.await(() -> page(host, 0) != null));
        RecyclerViewIndicator tabs = find(host.inputView, GifView.class).getIndicator();
        tabs.getChildAt(0).performClick();
        assertTrue(KeyboardHost.await(() -> page(host, 0).getRecyclerView().getChildCount() > 0));

        // The three sent GIFs and the provider's attribution.
        assertEquals(4, page(host, 0).getRecyclerView().getAdapter().getItemCount());
        // No search request is made for the recent tag; its items come from LocalGifStore.
        assertTrue(paths.toString(), paths.stream().noneMatch(p -> p.startsWith("/gif/search?q=recent")));
        page(host, 0).getRecyclerView().getChildAt(0).performClick();
        Intent share = startedActivity(MessageShareActivity.class);
        // The share carries the GIF MIME type in its "share_mime_type" extra.
        assertEquals("image/gif", share.getStringExtra("share_mime_type"));
    }
}
