/*
 * Drives the sticker tab end to end against a local mock server that answers the group list, a
 * search per group and any download. The keyboard is opened on an editor with a package name set,
 * the emoji board is opened and its sticker tab touched. The test then waits for the first group's
 * page to fill, checks that the page searched by the group's key, and taps the first result,
 * expecting a share activity that carries the editor's package name.
 */
package com.bralerix.inputmethod.keyboard.sticker;

import static com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bralerix.KeyboardHost;
import com.bralerix.helper.GdprManager;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.FunContainerLayoutTest;
import com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest;
import com.bralerix.inputmethod.keyboard.gif.GifViewTest;
import com.bralerix.inputmethod.keyboard.views.GifSearchView;
import com.bralerix.share.MessageShareActivity;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // Each test sets its own dispatcher on this per-instance server, so it is shut down after
        // every test.
        server.shutdown();
    }

    @Test
    public void stickerTabListsTheBackendsGroupsAndATapSendsTheSticker() throws Exception {
        // A copy-on-write list, because the dispatcher adds paths on the server's threads while
        // the test thread reads them in the assertion below.
        List<String> paths = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Routing by path prefix: the group list returns a single group keyed "cats", and
                // the search returns one resource whose gif url points back at this server.
                if (request.getPath().startsWith("/sticker/groups")) {
                    return new MockResponse().setBody("{\"data\":{\"groups\":[{\"key\":\"cats\",\"name\":\"Cats\",\"label\":\"Cats\"}]}}");
                }
                if (request.getPath().startsWith("/gif/search")) {
                    return new MockResponse().setBody("{\"data\":{\"resources\":[{\"id\":3,\"gif\":{\"url\":\""
                            + server.url("/s/3.gif") + "\",\"fileSize\":6}}]}}");
                }
                // Every other path, including the /s/3.gif download named by the search answer,
                // gets this short image body.
                return new MockResponse().setBody("GIF89a");
            }
        });
        // The keyboard's requests go to this server, and network access is granted before the
        // keyboard starts.
        GifViewTest.useBackend(server);
        GdprManager.getInstance().allowNetwork(RuntimeEnvironment.getApplication());

        KeyboardHost host = KeyboardHost.start().showWindow();
        // The share intent checked at the end must carry this exact package name.
        host.editorInfo.packageName = "com.whatsapp";
        EmojiViewTest.openEmojiBoard(host);
        FunContainerLayoutTest.touch(find(host.inputView, FunContainerLayout.class).findViewById(R.id.keyboard_sticker));
        // A one-element array lets the lambda below hand the found page out, since a lambda can
        // only capture effectively final locals.
        GifSearchView[] page = new GifSearchView[1];
        assertTrue(KeyboardHost.await(() -> {
            StickerView stickers = find(host.inputView, StickerView.class);
            // The page tagged 1 is looked up in the pager on each poll; the wait ends only once
            // that page exists and its list has at least one child, that is, once the search
            // answer has been laid out.
            page[0] = stickers == null ? null
                    : (GifSearchView) stickers.findViewById(R.id.emoji_keyboard_pager).findViewWithTag(1);
            return page[0] != null && page[0].getRecyclerView().getChildCount() > 0;
        }));

        // The recorded paths are the failure message, so a miss lists every request made; the
        // query must use the group's key "cats".
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/gif/search?q=cats&lang=en&shuffle=0")));
        page[0].getRecyclerView().getChildAt(0).performClick();
        Intent share = GifViewTest.startedActivity(MessageShareActivity.class);
        assertEquals("com.whatsapp", share.getStringExtra("share_package"));
    }
}
