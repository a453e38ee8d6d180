package com.bralerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import upgrade.UpgradeServer;

import com.bralerix.application.IMEApplication;
import com.bralerix.config.ConfigManager;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.FunContainerLayoutTest;
import com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest;
import com.bralerix.inputmethod.keyboard.gif.GifView;
import com.bralerix.inputmethod.keyboard.views.GifSearchView;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.CategoryActivity;
import com.bralerix.ui.PrimaryActivity;
import com.bralerix.ui.StoreHost;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.sun.net.httpserver.HttpServer;
import com.vivo.upgrade.library.core.config.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as the host: the Application from the manifest, the launcher
 * screen and the store's home page, then the input method on an editor, typing on the keyboard
 * view's own keys, and its GIF tab. The backend and the upgrade server are their stand-ins
 * (stubs/backend, stubs/upgrade), started here on this machine before the app.
 * Run it alone with: mvn -B test -Dtest=AppStartTest (it prints what it sees).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    @Test
    public void appStartsShowsItsTilesAndTypesOnTheKeys() throws Exception {
        // The stand-ins of the app's backend and of the upgrade server (stubs/), on free ports, with
        // the two settings pointed at them before the Application is created, so that the whole
        // start talks to them.
        HttpServer backend = BackendServer.start(new File("stubs/backend"), 0);
        HttpServer upgrade = UpgradeServer.start(new File("stubs/upgrade"), 0);
        try {
            writePreference(R.class.getPackage().getName() + "_preferences", RequestManager.PREF_BASE_URL, BackendServer.address(backend));
            writePreference(SdkConfig.PREFS, SdkConfig.PREF_SERVER_URL, BackendServer.address(upgrade));
            System.out.println("Backend stand-in at " + BackendServer.address(backend)
                    + ", upgrade stand-in at " + BackendServer.address(upgrade));
            Context app = RuntimeEnvironment.getApplication();
            assertTrue(app instanceof IMEApplication);
            // The start's own request: the report config, from the backend stand-in.
            assertTrue(KeyboardHost.await(() -> ConfigManager.getInstance().getReportConfig() != null));
            KeyboardHost.enableKeyboard(app);
            startApp(app);
        } finally {
            backend.stop(0);
            upgrade.stop(0);
        }
    }

    private void startApp(Context app) throws Exception {
        PrimaryActivity launcher = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        List<String> tiles = new ArrayList<>();
        collectTexts(launcher.getWindow().getDecorView(), tiles);
        System.out.println("Launcher shows: " + tiles);
        for (String tile : new String[] {"Themes", "Emoji", "Fonts", "Languages", "Settings"}) {
            assertTrue(tile + " in " + tiles, tiles.contains(tile));
        }

        // The store's home page, from the backend.
        Activity store = Robolectric.buildActivity(CategoryActivity.class, CategoryActivity.createIntent(app, 6, "Home"))
                .setup().get();
        StoreHost.shown(store, "Ocean");
        List<String> page = new ArrayList<>();
        collectTexts(store.getWindow().getDecorView(), page);
        System.out.println("Store home page shows: " + page);

        KeyboardHost host = KeyboardHost.start();
        host.type("hello");
        System.out.println("Editor holds: " + host.text());
        assertEquals("hello", host.text());

        // The GIF tab of the fun panel: the backend's tags, and the GIFs its search finds for the first.
        host.showWindow();
        EmojiViewTest.openEmojiBoard(host);
        FunContainerLayoutTest.touch(EmojiViewTest.find(host.inputView, FunContainerLayout.class).findViewById(R.id.keyboard_gif));
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(KeyboardHost.await(() -> {
            GifView gifs = EmojiViewTest.find(host.inputView, GifView.class);
            View tagPage = gifs == null ? null : gifs.findViewById(R.id.emoji_keyboard_pager).findViewWithTag(1);
            grid[0] = tagPage == null ? null : ((GifSearchView) tagPage).getRecyclerView();
            return grid[0] != null && grid[0].getChildCount() > 1;
        }));
        List<String> tags = new ArrayList<>();
        collectTexts(EmojiViewTest.find(host.inputView, GifView.class).getIndicator(), tags);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < grid[0].getChildCount(); i++) {
            if (grid[0].getChildAt(i).getContentDescription() != null) {
                found.add(grid[0].getChildAt(i).getContentDescription().toString());
            }
        }
        System.out.println("GIF tags: " + tags + "; GIFs found for " + tags.get(1) + ": " + found);
        assertTrue(found.toString(), found.contains("Happy sun"));
    }

    /** Writes a preference file of the app, as Android keeps it, in the data folder the app will have. */
    private static void writePreference(String file, String key, String value) throws Exception {
        Path dir = RuntimeEnvironment.getTempDirectory()
                .createIfNotExists(R.class.getPackage().getName() + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        Files.write(dir.resolve(file + ".xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"" + key + "\">" + value + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
