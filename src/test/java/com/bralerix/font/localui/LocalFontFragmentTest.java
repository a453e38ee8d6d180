/*
 * Drives the local font list screen under Robolectric and checks what a pick leaves behind: the
 * stored font settings, the typeface the keyboard reads, and the theme's own font. Every test
 * starts in setUp, which starts the store host and clears both the loaded font and the theme's
 * font. It then lets the font manager finish its preload and only then installs the pack, so the
 * pack arrives after the first scan. openFonts builds the list screen, and the StoreHost helpers
 * find and tap entries by the labels given. keyboardFontAfterRestart clears the loaded font and
 * starts the keyboard host, so the font is read back the way a new process would read it.
 */
package com.bralerix.font.localui;

import static com.bralerix.ui.StoreHost.await;
import static com.bralerix.ui.StoreHost.install;
import static com.bralerix.ui.StoreHost.isShown;
import static com.bralerix.ui.StoreHost.shown;
import static com.bralerix.ui.StoreHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;

import com.bralerix.KeyboardHost;
import com.bralerix.font.FontManager;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.custom.CustomTheme;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;
import com.bralerix.ui.CategoryLocalActivity;
import com.bralerix.ui.StoreHost;
import com.bralerix.ui.ThemeTryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The local font list: the default font, the bundled ones and those of installed font packs;
 * the chosen one is the keyboard's, also after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFontFragmentTest {

    /**
     * The font pack installed in setUp. Its font is listed as "Font font", and the second test
     * removes the pack again.
     */
    static final String FONT_PACK = "com.ikeyboard.font.lydian";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StoreHost.start(app);
        // The loaded font and the theme's font live in a static and a singleton, so they are
        // cleared here. Otherwise a value left by an earlier test could decide which entry starts
        // out selected.
        com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(null);
        Theme.getInstance().setThemeFontType(null);
        // The keyboard has looked for font packs already; a pack comes later.
        FontManager.getInstance().preload();
        // Waits until the preload has a package list. The install below then comes after the scan,
        // so the pack has to be picked up as a later arrival.
        await(() -> FontManager.getInstance().getInstalledFontPackages() != null);
        install(app, FONT_PACK);
    }

    private Activity openFonts() {
        // The screen is opened with category 4 and this title. setup() takes the activity to
        // resumed, so its list is built before the test looks for entries.
        return Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.createIntent(app, 4, "My Fonts")).setup().get();
    }

    /** A new process: no font loaded yet, then the keyboard starts. */
    private static Typeface keyboardFontAfterRestart(Application app) {
        // Clearing the loaded font first makes the next getFontType work it out again instead of
        // returning the typeface already held.
        com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(null);
        KeyboardHost.start();
        return Font.getInstance().getFontType(app);
    }

    @Test
    public void fontsAreListedAndTheChosenOneIsAppliedAndTried() {
        Activity fonts = openFonts();
        // Default starts out selected because setUp cleared both fonts.
        shown(fonts, "Font Default, selected");
        shown(fonts, "Font MidoRound");
        tap(shown(fonts, "Font Joker"));
        shown(fonts, "Font Joker, selected");
        // Joker is stored as id 2 with its asset path. The defaults passed to the readers, 0 and
        // null, would show up if nothing had been saved.
        assertEquals(2, Font.readFontSettingID(app, 0));
        assertEquals("fonts/Joker.ttf", Font.readFontSettingPath(app, null));
        assertNotNull(Font.getInstance().getFontType(app));
        // Picking a font also starts the try screen, with "font" as its type extra.
        Intent tryIntent = shadowOf(fonts).getNextStartedActivity();
        assertEquals(ThemeTryActivity.class.getName(), tryIntent.getComponent().getClassName());
        assertEquals("font", tryIntent.getStringExtra("type"));
    }

    @Test
    public void aPackFontComesBackWhenTheKeyboardStartsAgainUntilThePackIsGone() {
        Activity fonts = openFonts();
        tap(shown(fonts, "Font font"));
        // A pack font is recorded by the pack's package name.
        assertEquals(FONT_PACK, Font.readFontSettingPackageName(app, null));
        assertNotNull(keyboardFontAfterRestart(app));

        shadowOf(app.getPackageManager()).deletePackage(FONT_PACK);
        // The removal is announced by an explicit ACTION_PACKAGE_REMOVED broadcast with a package:
        // URI. After it the test expects no typeface on restart and id 0 stored; the -1 default
        // shows that a value was actually written. The pack's entry must also be gone from a
        // freshly opened list.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + FONT_PACK)));
        assertNull(keyboardFontAfterRestart(app));
        assertEquals(0, Font.readFontSettingID(app, -1));
        assertFalse(isShown(openFonts(), "Font font"));
    }

    /** A theme of the user's own, saved as the theme creator saves them, of the given font type. */
    private static CustomTheme applyCustomTheme(String id, int fontType) throws Exception {
        // The JSON is built by concatenation, so id must not hold quotes. As the test below uses
        // them, font_type 1 is a theme that keeps the user's font and 3 is one that brings its
        // own.
        CustomTheme theme = CustomTheme.fromJson(new JSONObject("{\"id\":\"" + id + "\",\"base\":\"Wind\",\"version\":2,"
                + "\"font_type\":" + fontType + ",\"color0\":1,\"color1\":2,\"color2\":3,\"color3\":4}"));
        ThemeManager.getInstance().saveCustomTheme(theme);
        // The theme is saved before it is applied. The same object is returned so the test can
        // read the font a later pick writes into it.
        ThemeManager.getInstance().applyTheme(theme, false);
        return theme;
    }

    @Test
    public void themeFontsAndCustomThemesDecideTheFont() throws Exception {
        // A pack's font is the keyboard's until the user picks one; then the pack keeps it no more.
        install(app, "com.ikeyboard.theme.ocean");
        // Applying an installed theme pack gives the theme a typeface. assertSame then checks that
        // the keyboard's font is that very object.
        ThemeManager.getInstance().applyTheme(ThemeManager.getInstance().getApkTheme("com.ikeyboard.theme.ocean"), false);
        Typeface packFont = Theme.getInstance().getThemeFontType();
        assertNotNull(packFont);
        assertSame(packFont, Font.getInstance().getFontType(app));
        Activity fonts = openFonts();
        tap(shown(fonts, "Font Joker"));
        // The pick clears the theme's font, and readFontSettingWithApkTheme reports true
        // afterwards.
        assertNull(Theme.getInstance().getThemeFontType());
        assertTrue(Font.readFontSettingWithApkTheme(app));

        // A custom theme that keeps the user's font records the pick.
        CustomTheme custom = applyCustomTheme("mine", 1);
        fonts = openFonts();
        tap(shown(fonts, "Font AriaSlab"));
        // The pick is written into the custom theme object itself, as its font name.
        assertEquals("AriaSlab", custom.getThemeFont().fontName);
        shown(fonts, "Font AriaSlab, selected");

        // One that brings its own font refuses, and offers to change the theme.
        CustomTheme locked = applyCustomTheme("own", 3);
        fonts = openFonts();
        tap(shown(fonts, "Font MidoRound"));
        // The id stays 3, the value left by the AriaSlab pick, because the theme with its own font
        // refused MidoRound.
        assertEquals(3, Font.readFontSettingID(app, 0));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's modify button is found by its string resource. Tapping it starts an
        // activity whose extra_category is 0.
        tap(StoreHost.find(dialog.getWindow().getDecorView(), app.getString(
                com.kikaoem.oppo.realme.qisiemoji.inputmethod.R.string.action_modify_custom_theme)));
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("extra_category", -1));
        ThemeManager.getInstance().deleteCustomTheme(custom);
        ThemeManager.getInstance().deleteCustomTheme(locked);
    }
}
