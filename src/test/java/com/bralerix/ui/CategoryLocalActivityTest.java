/*
 * Exercises CategoryLocalActivity, the page listing content stored on the device, under
 * Robolectric. Each test prepares content through StoreHost (a pack file, an installed package, a
 * broadcast), opens a page by category number and taps rows found by their text or content
 * description. It then checks ThemeManager, KeyboardSettings, the intents the page started, or the
 * pixels the keyboard draws. The tests show category 0 listing themes, 1 emoji, 3 key sounds and 4
 * fonts. setUp resets the shared theme and keyboard state first, so each test starts from the
 * default theme.
 */
package com.bralerix.ui;

import static com.bralerix.ui.StoreHost.install;
import static com.bralerix.ui.StoreHost.isShown;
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.latin.ImeState;
import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The content on the device: themes (built in, the user's own, packs), emoji styles and packs,
 * key sounds; chosen with a tap, edited and deleted in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CategoryLocalActivityTest {

    /**
     * Package name used in two ways: as a pack file under ThemeUtils' directory in the first test,
     * and as an installed theme app in the second.
     */
    private static final String OCEAN = "com.ikeyboard.theme.ocean";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without this reset, a theme applied or deleted by an earlier test would stay current,
        // and the assertions expecting "Gorgeous" as the fallback would depend on test order.
        StoreHost.start(app);
    }

    /**
     * Builds the page through create, start and resume, so its list and toolbar menu exist before
     * the caller searches them; "Mine" is just the third argument createIntent takes.
     */
    private Activity open(int category) {
        return Robolectric.buildActivity(CategoryLocalActivity.class,
                CategoryLocalActivity.createIntent(app, category, "Mine")).setup().get();
    }

    /**
     * Returns null when the page's menu has no edit item; the sounds page relies on this.
     */
    private static MenuItem edit(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit);
    }

    @Test
    public void localThemesAreAppliedAndTriedAndPacksDeleted() throws Exception {
        // The pack is stored as a file at the path ThemeUtils gives for this package, not
        // installed as an app; mkdirs runs first because that directory may not exist in a fresh
        // sandbox.
        File packFile = ThemeUtils.getPackFile(app, OCEAN);
        packFile.getParentFile().mkdirs();
        Files.write(packFile.toPath(), pack());
        Activity themes = open(0);
        // shown() waits until the text appears, so these lines both wait for the list to load and
        // assert that the rows exist, with the default theme marked selected.
        shown(themes, "Theme Gorgeous, selected");
        shown(themes, "Theme ocean");
        // Tapping a theme applies it and also starts the try page; the colour 0xFF212121 read back
        // for "colorSuggested" comes from Wind now being current.
        tap(shown(themes, "Theme Wind"));
        assertEquals("Wind", ThemeManager.getInstance().getCurrentTheme().getName());
        assertEquals(0xFF212121, ThemeManager.getInstance().getColor("colorSuggested", 0));
        assertEquals("Wind", shadowOf(themes).getNextStartedActivity().getStringExtra("name"));
        shown(themes, "Theme Wind, selected");

        tap(shown(themes, "Theme ocean"));
        assertTrue(ThemeManager.getInstance().isThemeApplied(OCEAN));
        // Edit is enabled here because a deletable theme (the ocean pack) is listed;
        // onOptionsItemSelected is called directly to enter edit mode, where the item's title
        // turns to "Done".
        assertTrue(edit(themes).isEnabled());
        themes.onOptionsItemSelected(edit(themes));
        assertEquals("Done", edit(themes).getTitle().toString());
        // A built-in theme such as Wind gets no delete control in edit mode.
        assertFalse(isShown(themes, "Delete theme Wind"));
        // Deleting the applied pack removes its file and makes the default theme current again.
        tap(shown(themes, "Delete theme ocean"));
        assertFalse(packFile.exists());
        assertEquals("Gorgeous", ThemeManager.getInstance().getCurrentTheme().getName());
        // Only built-in themes are left, which cannot be edited.
        assertFalse(edit(themes).isEnabled());
        assertEquals("Edit", edit(themes).getTitle().toString());
    }

    @Test
    public void ownThemesAreEditedAndDeletedAndThemeAppsUninstalled() throws Exception {
        // Installs the pack as an app, so its row is deleted through the system uninstaller rather
        // than by removing a file.
        install(app, OCEAN);
        Activity creator = Robolectric.buildActivity(ThemeCreatorActivity.class, ThemeCreatorActivity.createIntent(app))
                .setup().get();
        // Saving in the theme creator adds a custom theme and makes it current; its generated name
        // is read back instead of being assumed.
        creator.findViewById(R.id.button_save).performClick();
        KeyboardTheme own = ThemeManager.getInstance().getCurrentTheme();
        Activity themes = open(0);
        shown(themes, "Theme " + own.getName() + ", selected");
        themes.onOptionsItemSelected(edit(themes));
        // The edit button sits in the same row as the delete control, so it is found through the
        // delete view's parent.
        tap(((View) shown(themes, "Delete theme " + own.getName()).getParent()).findViewById(R.id.theme_edit));
        assertEquals(own.getThemeId(), shadowOf(themes).getNextStartedActivity().getStringExtra("extra_theme_id"));
        // Deleting the current custom theme falls back to the default theme and leaves no custom
        // themes.
        tap(shown(themes, "Delete theme " + own.getName()));
        assertEquals("Gorgeous", ThemeManager.getInstance().getCurrentTheme().getName());
        assertTrue(ThemeManager.getInstance().getCustomThemes().isEmpty());
        // A theme app is uninstalled by the system.
        tap(shown(themes, "Delete theme ocean"));
        Intent uninstall = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + OCEAN, uninstall.getDataString());
    }

    @Test
    public void emojiStylesAndPacksAndKeySounds() throws Exception {
        // The installed package has the label "Pack", which is the text its emoji row shows.
        install(app, "com.ikeyboard.emoji.cats");
        Activity emoji = open(1);
        shown(emoji, "Default");
        tap(shown(emoji, "Pack"));
        // The emoji style is kept in the settings service, under the pack's package name.
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        assertEquals("com.ikeyboard.emoji.cats", settings.getEmojiStyle());
        emoji.onOptionsItemSelected(edit(emoji));
        // In edit mode, the row's action button starts an intent whose data names the emoji pack's
        // package.
        tap(((View) shown(emoji, "Pack").getParent()).findViewById(R.id.emoji_action));
        assertEquals("package:com.ikeyboard.emoji.cats", shadowOf(emoji).getNextStartedActivity().getDataString());

        Activity sounds = open(3);
        // The sounds page has no edit item, so edit() returns null.
        assertNull(edit(sounds));
        assertFalse(isShown(sounds, "Theme.Sound"));
        tap(shown(sounds, "Sound Off"));
        // The chosen key sound is stored by its row name; "Default" is only the fallback argument.
        assertEquals("Sound Off", KeyboardSettings.getKeyboardKeySoundName(app, "Default"));
    }

    /** What the key shows on the keyboard, as the screen would draw it. */
    private static Bitmap draw(View keyboard, Key key) {
        // Draws the whole keyboard into a bitmap of its own size, then crops the key's rectangle;
        // key coordinates are relative to the keyboard view, so they index straight into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
        keyboard.draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, key.getX(), key.getY(), key.getWidth(), key.getHeight());
    }

    /** The user leaves the keyboard, chooses on a local page, and comes back to it. */
    private void choose(KeyboardHost keyboard, int category, String item) {
        // Hides the keyboard before the choice and shows it again afterwards, as a user switching
        // apps would; idle() then runs the work that showing posted.
        keyboard.ime.hideWindow();
        tap(shown(open(category), item));
        keyboard.ime.showWindow(true);
        KeyboardHost.idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKeyboardTakesTheChosenThemeAndFont() {
        // Sets the font to null before the keyboard starts, so the first drawing is made without a
        // chosen font.
        com.bralerix.font.Font.setFontTypeWithoutChangeThemeFont(null);
        KeyboardHost keyboard = KeyboardHost.start().showWindow();
        // The keyboard view's parent is drawn later to check the background around the keys.
        View input = (View) keyboard.keyboard().getParent();
        Key q = keyboard.keyboard().getKeyboard().getKeys().get(0);
        // Pixel (8, 8) lies inside the first key, away from its label, so it shows the key's
        // background colour under the starting theme.
        assertEquals(0xFF455A64, draw(keyboard.keyboard(), q).getPixel(8, 8));

        choose(keyboard, 0, "Theme Wind");
        Bitmap wind = draw(keyboard.keyboard(), q);
        assertEquals("Wind's light keys", 0xFFFFFFFF, wind.getPixel(8, 8));
        boolean darkLabel = false;
        // The label's exact position is unknown, so every pixel across the key's middle row is
        // checked; one match in the label colour is enough.
        for (int x = 0; x < q.getWidth(); x++) {
            darkLabel |= wind.getPixel(x, q.getHeight() / 2) == 0xFF212121;
        }
        assertTrue("Wind's key text colour", darkLabel);
        // Only the top 4 pixels of the input view are drawn; pixel (2, 2) lies in that strip.
        Bitmap strip = Bitmap.createBitmap(input.getWidth(), 4, Bitmap.Config.ARGB_8888);
        input.draw(new Canvas(strip));
        assertEquals("Wind's background, under the strip too", 0xFFE3F2FD, strip.getPixel(2, 2));

        choose(keyboard, 4, "Font Joker");
        // Only checks that the drawing differs from Wind's; no pixel of the Joker font is assumed.
        assertFalse("the label in Joker", draw(keyboard.keyboard(), q).sameAs(wind));
    }

    @Test
    public void keyTapsPlayTheChosenSoundAndAnEnabledPackIsOffered() throws Exception {
        String drum = "com.ikeyboard.sound.drum";
        // Installs the sound pack package, which is not yet offered until it is announced.
        install(app, drum, StoreHost.resource("/sound-pack.apk"));
        final List<Integer> clicks = new ArrayList<>();
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(Context.AUDIO_SERVICE,
                new AudioManager(app) {
                    @Override
                    public void playSoundEffect(int effectType, float volume) {
                        clicks.add(effectType);
                    }
                });
        KeyboardHost keyboard = KeyboardHost.start();
        // The Default sound plays one standard key-press effect for one tap.
        tap(shown(open(3), "Default"));
        keyboard.tap('q');
        assertEquals(java.util.Collections.singletonList(AudioManager.FX_KEYPRESS_STANDARD), clicks);
        tap(shown(open(3), "Sound Off"));
        // With Sound Off, the tap adds no click, so the count stays at 1.
        keyboard.tap('q');
        assertEquals(1, clicks.size());

        // The pack announces itself: the Sound page offers it, and the keys play its sound.
        app.sendBroadcast(new Intent("com.kikaoem.oppo.realme.qisiemoji.inputmethod").putExtra("soundpackname", drum));
        KeyboardHost.idle();
        tap(shown(open(3), "Pack"));
        keyboard.tap('q');
        // The sound pack's private SoundPool is read by reflection, so the Robolectric shadow can
        // tell whether the pack's raw resource was played.
        SoundPool pool = ReflectionHelpers.getField(ImeState.getInstance().getSoundPack(), "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(app.createPackageContext(drum, 0).getResources()
                .getIdentifier("keyboard_key_sound", "raw", drum)));
        // The pack's sound replaces the system click, so the count is still 1.
        assertEquals(1, clicks.size());
    }

    @Test
    public void tryPageClosesWithTheKeyboardOrATouchOutsideIt() {
        // The try page for the theme Wind shows its input field while it is open.
        Activity tryPage = Robolectric.buildActivity(ThemeTryActivity.class,
                ThemeTryActivity.createIntentWithName(app, "theme", "Wind", 1)).setup().get();
        assertTrue(tryPage.findViewById(R.id.input).isShown());
        KeyboardHost keyboard = KeyboardHost.start();
        assertFalse(tryPage.isFinishing());
        // Hiding the keyboard window finishes the try page once the looper runs the posted work.
        keyboard.ime.onWindowHidden();
        KeyboardHost.idle();
        assertTrue(tryPage.isFinishing());

        tryPage = Robolectric.buildActivity(ThemeTryActivity.class, ThemeTryActivity.createIntent(app, "font")).setup().get();
        // A touch with ACTION_OUTSIDE, as a tap outside the window would send, finishes the font
        // try page.
        tryPage.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(tryPage.isFinishing());
    }
}
