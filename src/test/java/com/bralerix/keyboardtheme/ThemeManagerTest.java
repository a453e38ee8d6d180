/*
 * Checks the keyboard's two theme sources under Robolectric, with StoreHost started before each
 * test. The first test checks that the built-in list has one theme per InnerThemeMapper name and
 * reads colours, fallbacks, key icons and layout type from two built-in styles. The second writes
 * StoreHost's pack bytes to the file ThemeUtils names for a theme id and loads it as an ApkTheme.
 * It checks which values come from the pack and which match the Gorgeous theme, then applies the
 * pack and checks that a state reset finds it applied again.
 */
package com.bralerix.keyboardtheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;

import com.bralerix.keyboardtheme.builtin.InnerKeyboardTheme;
import com.bralerix.keyboardtheme.builtin.InnerThemeMapper;
import com.bralerix.keyboardtheme.resources.ApkTheme;
import com.bralerix.ui.StoreHost;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The keyboard's themes: the built-in ones from their styles, and theme packs on disk with the
 * built-in Gorgeous theme for what a pack lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * Theme id of the pack; it also names the pack's file through ThemeUtils.getPackFile.
     */
    private static final String OCEAN = "com.ikeyboard.theme.ocean";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreHost.start(app);
    }

    @Test
    public void builtInThemesReadTheirStyles() {
        assertEquals(InnerThemeMapper.themeNames.length, ThemeManager.getInstance().getThemeList().size());
        InnerKeyboardTheme dark = ThemeManager.getInstance().getInnerTheme(R.style.KeyboardTheme_GORGEOUS);
        InnerKeyboardTheme light = ThemeManager.getInstance().getInnerTheme(InnerThemeMapper.styleForName("Wind"));
        // With no theme applied, the current theme is the very Gorgeous instance that
        // getInnerTheme returns.
        assertSame(dark, ThemeManager.getInstance().getCurrentTheme());
        assertEquals(0xFFFFFFFF, dark.getColorStateListByName("keyTextColor").getDefaultColor());
        assertEquals(0xFF212121, light.getColorStateListByName("keyTextColor").getDefaultColor());
        assertEquals(0xFF1565C0, light.getColorValue("colorAutoCorrect", 0));
        // Not in the style: the emoji container takes the tab label colour, more keys the key text.
        assertEquals(0xFFB0BEC5, dark.getColorValue("emojiBaseContainerColor", 7));
        // getIntValueOrDefault has no such fallback and returns the given default.
        assertEquals(7, dark.getIntValueOrDefault("emojiBaseContainerColor", 7));
        assertEquals(0xFF212121, light.getColorStateListByName("moreKeysKeyboardKeyTextColor").getDefaultColor());
        // A name the style does not define gives null.
        assertNull(dark.getDrawableByName("suggestionMenuHide"));
        // Key icons: the style's, tinted bundled ones for language keys, ZWJ and the mic, else none.
        assertNotNull(dark.getDrawableById(2));
        assertTrue(dark.getDrawableById(25) instanceof BitmapDrawable);
        assertTrue(dark.getDrawableById(16) instanceof BitmapDrawable);
        assertTrue(dark.getDrawableById(8) instanceof BitmapDrawable);
        assertNull(dark.getDrawableById(20));
        assertEquals(2, ThemeManager.getInstance().getInnerTheme(InnerThemeMapper.styleForName("Graphite"))
                .getKeyboardLayoutType());
        // An unknown name throws IllegalArgumentException; the AssertionError sits outside the
        // catch, so the test fails if none is thrown.
        try {
            InnerThemeMapper.styleForName("Nope");
            throw new AssertionError("unknown theme accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aThemePackOnDiskGivesItsOwnPartsAndTheBuiltInOnesForTheRest() throws Exception {
        File file = ThemeUtils.getPackFile(app, OCEAN);
        // The pack directory may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), StoreHost.pack());
        // Reads and parses the pack file stored under this id.
        ApkTheme pack = ThemeManager.getInstance().getApkTheme(OCEAN);
        InnerKeyboardTheme gorgeous = ThemeManager.getInstance().getInnerTheme(R.style.KeyboardTheme_GORGEOUS);
        assertEquals("ocean", pack.getName());
        assertEquals(OCEAN, pack.getThemeId());
        assertEquals(5, pack.getType());
        assertEquals(2, ((KeyboardTheme) pack).getKeyboardLayoutType());
        assertTrue(pack.hasToolbarAd);
        assertEquals("https://example.com/ocean", pack.adUrl);
        assertEquals(0xFF00FF00, pack.getColorValue("keyTextColor", 0));
        // colorSuggested gets no value from the built-in theme, so the given default 5 comes back,
        // while gestureTrailColor does match Gorgeous.
        assertEquals(5, pack.getColorValue("colorSuggested", 5));
        assertEquals(gorgeous.getColorValue("gestureTrailColor", 0), pack.getColorValue("gestureTrailColor", 0));
        assertEquals(0xFFB0BEC5, pack.getColorValue("emojiBaseContainerColor", 0));
        assertTrue(pack.getDrawableByName("keyboardBackground") instanceof GradientDrawable);
        // Only the drawable classes are compared, not the instances.
        assertSame(gorgeous.getDrawableByName("keyBackground").getClass(), pack.getDrawableByName("keyBackground").getClass());
        assertNull(pack.getDrawableByName("suggestionMenuHide"));
        assertTrue(pack.getDrawableById(2) instanceof GradientDrawable);
        assertNotNull(pack.getDrawableById(6));
        assertTrue(pack.getDrawableById(14) instanceof BitmapDrawable);
        assertTrue(pack.getDrawableById(25) instanceof BitmapDrawable);

        ThemeManager.getInstance().applyTheme(pack, false);
        // After the pack is applied, the modularization Theme singleton has a font type.
        assertNotNull(com.bralerix.modularization.Theme.getInstance().getThemeFontType());
        ThemeManager.getInstance().refreshThemeState();
        // After a restart the saved pack is current again.
        ThemeManager.getInstance().resetThemeState(app);
        assertTrue(ThemeManager.getInstance().isThemeApplied(OCEAN));
        // A file that is no pack, or none at all, gives no theme.
        File broken = ThemeUtils.getPackFile(app, "com.ikeyboard.theme.broken");
        broken.getParentFile().mkdirs();
        // Three bytes that form no pack; getApkTheme returns null for that id.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        assertNull(ThemeManager.getInstance().getApkTheme("com.ikeyboard.theme.broken"));
        // An ApkTheme made with null as its first argument fails to load.
        assertFalse(new ApkTheme(null, OCEAN).loadTheme(app));
    }
}
