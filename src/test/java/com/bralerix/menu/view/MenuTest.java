/*
 * Drives the keyboard menu through its views under Robolectric, starting each keyboard with
 * KeyboardHost. Static helpers press the strip's menu button, lay the input view out frame by
 * frame, find the MenuLayout, its item titles and a card by title, and collect the options of the
 * page an item opens. Tests then assert on started intents, settings, boards, dialogs and toasts.
 * They cover the simple menu, the full menu with FeatureFlags.SIMPLE_MENU cleared, the TalkBack
 * list, red dots, float mode and the location steps weather needs; tests that clear SIMPLE_MENU
 * set it back to true in finally.
 */
package com.bralerix.menu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.bralerix.KeyboardHost;
import com.bralerix.global.GlobalManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.menu.view.item.BaseMenuItem;
import com.bralerix.modularization.CoolFont;
import com.bralerix.floating.InputViewManager;
import com.bralerix.push.RedDotInfo;
import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.ui.LanguageChooserActivity;
import com.bralerix.ui.PrimaryActivity;
import com.bralerix.ui.ThemeCreatorActivity;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The keyboard menu as the user opens it: the menu button on the strip above the keys, then its
 * items.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Presses and releases the strip's menu button and lets its animations run, laying the view
     * out as the first frame of the menu's slide-in would.
     */
    public static void tapMenuButton(KeyboardHost h) {
        // Frames come with the clock, as on a phone, so the keyboard is laid out while the menu
        // slides in.
        ShadowChoreographer.setPaused(true);
        // The entry is found by its content description; String.valueOf turns a missing
        // description into the text "null", so views without one are skipped instead of throwing.
        String menuLabel = RuntimeEnvironment.getApplication().getString(R.string.entry_menu);
        View entry = KeyboardHost.find(h.inputView, v -> menuLabel.contentEquals(String.valueOf(v.getContentDescription())));
        View button = entry.findViewById(R.id.entry_image_button);
        // Down and up at the same point, 300 ms of looper time apart, make one press; the button
        // acts on the up.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The frames of the menu's slide-in run with layout after the press.
        layout(h);
    }

    /** Runs 600 ms of frames, each laying the keyboard out. */
    public static void layout(KeyboardHost h) {
        // 60 steps of 10 ms make the 600 ms; each step measures the view at exactly 1080 by 1200
        // and lays it out before the main looper clock moves on.
        for (int i = 0; i < 60; i++) {
            h.inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            h.inputView.layout(0, 0, 1080, 1200);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    public static MenuLayout menu(KeyboardHost h) {
        // find returns null when no MenuLayout is in the view tree, which the open-and-close test
        // relies on.
        return (MenuLayout) KeyboardHost.find(h.inputView, MenuLayout.class::isInstance);
    }

    /** The titles of the menu's cards, in the grid's order. */
    public static List<String> titles(MenuLayout menu) {
        List<String> out = new ArrayList<>();
        // Reads the menu's item list, not the grid's child views, so cards scrolled out of view
        // are included.
        for (BaseMenuItem item : menu.items) {
            out.add(item.getTitle());
        }
        return out;
    }

    /** Taps the card with this title. */
    public static void tapItem(KeyboardHost h, String title) {
        // card scrolls the grid to the item first; idle then runs the work the click posted.
        card(h, title).performClick();
        KeyboardHost.idle();
    }

    private static KeyboardSettings settings() {
        // Settings come from the service locator and are read again after each tap.
        return (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    }

    @Test
    public void menuButtonOnTheStripOpensAndClosesTheMenu() {
        KeyboardHost h = KeyboardHost.start();
        tapMenuButton(h);
        MenuLayout menu = menu(h);
        assertNotNull("menu shown", menu);
        assertTrue(BoardManager.getBoard(PanelType.BOARD_MENU).isVisible());
        // The simple menu's eleven titles in order; any change to the items or their order fails
        // here.
        assertEquals("[Languages, Theme, Smart Reply, Size, Settings, Clipboard, Selector, Ads, Float keyboard, Vibrate, Sound]",
                titles(menu).toString());

        // A second press closes the menu; the board may be gone or merely hidden, and no
        // MenuLayout remains in the view tree.
        tapMenuButton(h);
        assertFalse(BoardManager.getBoard(PanelType.BOARD_MENU) != null
                && BoardManager.getBoard(PanelType.BOARD_MENU).isVisible());
        assertEquals(null, menu(h));
    }

    @Test
    public void itemsOpenTheirScreensAndSwitchTheirSettings() {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardHost h = KeyboardHost.start();
        tapMenuButton(h);
        tapItem(h, "Languages");
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started since the last one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageChooserActivity.class.getName(), started.getComponent().getClassName());

        // The menu is opened again after each item that starts a screen; the two toggles at the
        // end are tapped without reopening.
        tapMenuButton(h);
        tapItem(h, "Settings");
        assertEquals(PrimaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tapMenuButton(h);
        // The value before the tap, which the tap must flip.
        boolean vibrate = settings().isVibrateOn();
        tapItem(h, "Vibrate");
        assertEquals(!vibrate, settings().isVibrateOn());
        tapItem(h, "Sound");
    }

    /** The options of the page the menu shows in place of its grid. */
    private static List<TextView> pageOptions(KeyboardHost h) {
        // Exactly one page must be in the pop container, or the indexes the tests use would point
        // into the wrong page.
        ViewGroup pop = menu(h).findViewById(R.id.pop_container);
        assertEquals("one page shown", 1, pop.getChildCount());
        List<TextView> out = new ArrayList<>();
        // Options are gathered depth first in child order, so the indexes the tests use follow the
        // page's layout.
        collect(pop.getChildAt(0), out);
        return out;
    }

    private static void collect(View v, List<TextView> out) {
        // A TextView, including a subclass such as Button, counts as one option and is not
        // searched further.
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void pageItemsShowTheirOptionsAndApplyTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", "copied words"));
        KeyboardHost h = KeyboardHost.start();
        tapMenuButton(h);
        tapItem(h, "Clipboard");
        View grid = menu(h).findViewById(R.id.recycler_view);
        // Opening a page hides the grid, and the strip shows the page's title instead.
        assertEquals(View.GONE, grid.getVisibility());
        FunctionStripView strip = BoardManager.getFunctionStripView();
        assertEquals(View.VISIBLE, strip.getMenuTitleView().getVisibility());
        assertEquals("Clipboard", ((TextView) strip.getMenuTitleView().findViewById(R.id.title)).getText().toString());
        List<TextView> clips = pageOptions(h);
        assertEquals("copied words", clips.get(0).getText().toString());
        // Clicking a clip enters its text into the field.
        clips.get(0).performClick();
        assertEquals("copied words", h.text());
        // The title on the strip leads back to the grid.
        strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();
        // Back on the grid, the strip's title row is hidden again.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, strip.getMenuTitleView().getVisibility());

        tapItem(h, "Selector");
        pageOptions(h).get(4).performClick();   // select all
        pageOptions(h).get(6).performClick();   // cut
        assertEquals("", h.text());
        strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();

        tapItem(h, "Theme");
        List<TextView> themes = pageOptions(h);
        // At least two themes are needed to choose one other than the first.
        assertTrue(themes.size() > 1);
        String other = themes.get(1).getText().toString();
        themes.get(1).performClick();
        assertEquals(other, ThemeManager.getInstance().getCurrentTheme().getName());
        // The page is read again after the choice; the chosen entry now starts with a marker
        // character.
        assertTrue(pageOptions(h).get(1).getText().toString().startsWith("\u2713"));
    }

    @Test
    public void fullMenuOffersFontsStyleLayoutCustomisingAndLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // The full menu has more items; finally sets the flag back so other tests get the simple
        // menu.
        FeatureFlags.SIMPLE_MENU = false;
        try {
            KeyboardHost h = KeyboardHost.start();
            tapMenuButton(h);
            assertEquals("[Theme, Cool font, Emoji style, Customize, Clipboard, Selector, Settings, Ads, Layout, Size, Location, Vibrate, Sound, Partner Apps]",
                    titles(menu(h)).toString());
            FunctionStripView strip = BoardManager.getFunctionStripView();

            tapItem(h, "Cool font");
            // The second font option is chosen, and the menu is then closed so typing goes to the
            // field.
            pageOptions(h).get(1).performClick();
            strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();
            tapMenuButton(h);
            h.type("ab ");
            // The typed letters come out in the chosen font's characters, with the space
            // unchanged.
            assertEquals("\uD835\uDC1A\uD835\uDC1B ", h.text());
            tapMenuButton(h);
            tapItem(h, "Cool font");
            pageOptions(h).get(0).performClick();   // plain letters again
            strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();

            tapItem(h, "Emoji style");
            pageOptions(h).get(1).performClick();
            // The second emoji option is a system style.
            assertTrue(KeyboardSettings.isSystemStyle(settings().getEmojiStyle()));
            strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();

            tapItem(h, "Layout");
            // Option 1 turns the one-handed layout on and option 0 turns it off again.
            pageOptions(h).get(1).performClick();
            assertTrue(KeyboardSettings.isOneHandEnabled());
            pageOptions(h).get(0).performClick();
            assertFalse(KeyboardSettings.isOneHandEnabled());
            strip.getMenuTitleView().findViewById(R.id.back_btn).performClick();

            tapItem(h, "Customize");
            // Customize starts the theme creator screen rather than opening a page.
            assertEquals(ThemeCreatorActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            FeatureFlags.SIMPLE_MENU = true;
            // The saved cool font style is written over so the chosen font does not carry into
            // later tests.
            CoolFont.getInstance().writeCoolFontStyle(app, "");
        }
    }

    @Test
    public void togglesKeepTheirRulesAndRedDotsClearOnUse() {
        KeyboardHost h = KeyboardHost.start();
        RedDotInfo.setState(RedDotInfo.RedDotType.RD_KB_THEME, 1);   // as a push message does
        tapMenuButton(h);
        // The dot is looked up on the Theme card itself, after the grid has been scrolled to it.
        View themeDot = card(h, "Theme").findViewById(R.id.menu_red_point);
        assertEquals(View.VISIBLE, themeDot.getVisibility());
        tapItem(h, "Theme");
        // Opening the item hides the dot and moves its state from 1 to 2.
        assertEquals(View.GONE, themeDot.getVisibility());
        assertEquals(2, RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_THEME));
        // Back to the grid before the next card is tapped.
        BoardManager.getFunctionStripView().getMenuTitleView().findViewById(R.id.back_btn).performClick();

        // Smart reply needs the accessibility service: switching it on opens the guide instead.
        tapItem(h, "Smart Reply");
        assertTrue(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE) != null);
        // The guide board is shown and the setting reads enabled, yet the card image stays dimmed
        // at alpha 0.4.
        assertTrue(settings().isSmartReplyEnabled());
        assertEquals(0.4f, card(h, "Smart Reply").findViewById(R.id.image).getAlpha(), 0.01f);
        BoardManager.closeBoard(PanelType.POP_SMART_REPLY_GUIDE);

        // The card shows the new state, which the keyboard's settings now hold.
        float soundLook = card(h, "Sound").findViewById(R.id.image).getAlpha();
        tapItem(h, "Sound");
        float newLook = card(h, "Sound").findViewById(R.id.image).getAlpha();
        assertTrue(soundLook != newLook);
        // The image is drawn at full alpha exactly when sound is on.
        assertEquals(newLook == 1f, settings().isSoundOn());

        // In float mode the size can't be changed.
        tapItem(h, "Float keyboard");
        // Float keyboard turns the floating input view on; the second tap below turns it off
        // again.
        assertTrue(InputViewManager.getInstance().isPipEnabled());
        tapItem(h, "Size");
        // In float mode Size shows this toast instead of opening.
        assertEquals("Not available in float mode", ShadowToast.getTextOfLatestToast());
        tapItem(h, "Float keyboard");
        assertFalse(InputViewManager.getInstance().isPipEnabled());
    }

    private static View card(KeyboardHost h, String title) {
        RecyclerView grid = menu(h).findViewById(R.id.recycler_view);
        // Scrolls to the item's index in the menu's list, then lays out so the RecyclerView binds
        // that row.
        grid.scrollToPosition(titles(menu(h)).indexOf(title));
        layout(h);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The first TextView in each card is its title; contentEquals compares the
            // CharSequence from getText with the title.
            TextView text = (TextView) KeyboardHost.find(grid.getChildAt(i), TextView.class::isInstance);
            if (title.contentEquals(text.getText())) {
                return grid.getChildAt(i);
            }
        }
        // Names the missing title and the whole list when no laid-out card matches.
        throw new AssertionError("no item " + title + " in " + titles(menu(h)));
    }

    @Test
    public void sizeAndPartnerAppsOpenTheirWindowsOverTheKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        FeatureFlags.SIMPLE_MENU = false;
        try {
            KeyboardHost h = KeyboardHost.start();
            // The window gets its token (dialogs and popups over the keyboard need it) and shows,
            // while the keyboard's own layout stays as the test lays it out.
            ReflectionHelpers.callInstanceMethod(h.ime.getWindow(), "setToken",
                    ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
            h.ime.getWindow().show();
            tapMenuButton(h);
            tapItem(h, "Partner Apps");
            // Partner Apps opens an AlertDialog titled with the item's name; choosing its first
            // entry starts a store intent and dismisses the dialog.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Partner Apps", shadowOf(dialog).getTitle().toString());
            shadowOf(dialog).clickOnItem(0);
            Intent store = shadowOf(app).getNextStartedActivity();
            // The data string is the failure message, shown if the package id is missing from it.
            assertTrue(store.getDataString(), store.getDataString().contains("id=com.kikatech.keyboard.theme.realmadrid"));
            assertFalse(dialog.isShowing());

            tapItem(h, "Size");
            // Size opens a popup window over the keyboard.
            assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
            // 300 ms of looper time lets the menu close once the popup is up.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertFalse("the menu makes way", BoardManager.getBoard(PanelType.BOARD_MENU) != null
                    && BoardManager.getBoard(PanelType.BOARD_MENU).isVisible());
        } finally {
            FeatureFlags.SIMPLE_MENU = true;
        }
    }

    @Test
    public void withTalkBackOnlyTheSpokenItemsStayAndTheAdFollowsThem() {
        Application app = RuntimeEnvironment.getApplication();
        // Network use is allowed before the keyboard starts, and Ads appears last in the list
        // checked below.
        GdprManager.getInstance().allowNetwork(app);
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // TalkBack is simulated by enabling accessibility with touch exploration, before the
        // keyboard and its menu are built.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        KeyboardHost h = KeyboardHost.start();
        tapMenuButton(h);
        // Six spoken items remain, with Ads after them.
        assertEquals("[Languages, Settings, Clipboard, Selector, Float keyboard, Ads]", titles(menu(h)).toString());
    }

    @Test
    public void weatherNeedsLocationBeforeItSwitchesOn() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with a navigation bar, as the app reads it at its start.
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        // GlobalManager reads the feature and property set just above when it initialises.
        GlobalManager.getInstance().init(app);
        try {
            KeyboardHost h = KeyboardHost.start();
            tapMenuButton(h);
            // In this setup Weather is the fourth card.
            assertEquals("Weather", titles(menu(h)).get(3));
            // Without location permission, switching weather on opens its guide instead.
            tapItem(h, "Weather");
            assertNotNull(BoardManager.getBoard(PanelType.POP_WEATHER_SUGGESTION_GUIDE));
            BoardManager.closeBoard(PanelType.POP_WEATHER_SUGGESTION_GUIDE);

            // Permission is granted but both providers are off, so the next tap opens the location
            // service tip and the card stays dimmed.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            tapItem(h, "Weather");
            assertNotNull(BoardManager.getBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP));
            BoardManager.closeBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP);
            assertEquals(0.4f, card(h, "Weather").findViewById(R.id.image).getAlpha(), 0.01f);

            // With the network provider alone back on, the tap switches weather on and the card
            // shows at full alpha.
            location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            tapItem(h, "Weather");
            assertTrue(settings().isWeatherSuggestionAvailable());
            assertEquals(1f, card(h, "Weather").findViewById(R.id.image).getAlpha(), 0.01f);
        } finally {
            // The property is set back and GlobalManager initialised again so later tests do not
            // start with this screen setup.
            ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
            GlobalManager.getInstance().init(app);
        }
    }
}
