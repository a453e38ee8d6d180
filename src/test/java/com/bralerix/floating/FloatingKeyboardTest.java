/*
 * Drives the input method through KeyboardHost to check the floating, game and split-screen
 * keyboards: which style FloatingStyles picks from orientation, feature flags and vendor settings,
 * how drags and turns of the screen move the board's margins, and how FloatingMarginCache and the
 * saved preferences keep those margins. Many of these facts live in static fields and singletons
 * (feature flags, the margin cache, ScreenLayoutHelper and ScreenHelper fields, the float mode),
 * so restoreStaticState puts them back after each test, or a later test would start floating or
 * with a notch. Tests that lay the board out must idle the looper and measure the input view with
 * layOut before they read margins or send touches.
 */
package com.bralerix.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The floating, game and split keyboards as the input method lays them out, drags them and lays
 * them out again when the screen turns; the vendor screen facts they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingKeyboardTest {
    /**
     * The assertions take this screen as 800 pixels wide, e.g. a 600 wide board can move at most
     * 200 to the right.
     */
    private static final String LANDSCAPE = "w800dp-h400dp-land";
    private final Context app = RuntimeEnvironment.getApplication();

    private static KeyboardSettings settings() {
        return (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
    }

    @Before
    public void setUp() {
        // Run before every test so the code under test has the application context.
        AppContext.init(app);
    }

    @After
    public void restoreStaticState() {
        // Each reset here undoes a change some test makes, so the next test starts docked, in
        // portrait terms, without a notch or navigation bar.
        settings().setFloatingMode(false, true);
        FeatureFlags.DEV_FLAG_LANDSCAPE_FLOAT = false;
        FeatureFlags.DEV_FLAG_PIP = false;
        FeatureFlags.useMarginCache = true;
        FeatureFlags.floatOnLargeScreen = false;
        FloatingMarginCache.clearCache();
        FloatKeyboardMode.getInstance().setMode(0);
        // The keyboard type is a private field of the InputViewManager singleton, so it is reset
        // by reflection.
        ReflectionHelpers.setField(InputViewManager.getInstance(), "keyboardType", 0);
        ReflectionHelpers.setStaticField(ScreenLayoutHelper.class, "earPhoneSupported", false);
        ReflectionHelpers.setStaticField(ScreenLayoutHelper.class, "earHeight", 0);
        ReflectionHelpers.setStaticField(ScreenLayoutHelper.class, "navBarPresent", false);
        ReflectionHelpers.setStaticField(ScreenHelper.class, "virtualKeyHeight", 0);
    }

    /**
     * The game style needs the landscape float flag, landscape qualifiers and both game settings
     * at 1; the vendor test shows that either setting alone does not turn game mode on.
     */
    private KeyboardHost startGameKeyboard() {
        FeatureFlags.DEV_FLAG_LANDSCAPE_FLOAT = true;
        RuntimeEnvironment.setQualifiers(LANDSCAPE);
        Settings.System.putInt(app.getContentResolver(), "game_do_not_disturb", 1);
        Settings.System.putInt(app.getContentResolver(), "is_game_mode", 1);
        KeyboardHost.enableKeyboard(app);
        KeyboardHost host = KeyboardHost.start();
        layOut(host);
        return host;
    }

    /** The input view laid out on the whole screen, as the input method's window does. */
    private static void layOut(KeyboardHost host) {
        // Runs posted work first so the board is added before it is measured; without a layout the
        // views have zero size and neither the margins nor the touch hits mean anything.
        KeyboardHost.idle();
        DisplayMetrics m = host.ime.getResources().getDisplayMetrics();
        host.inputView.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.AT_MOST));
        host.inputView.layout(0, 0, m.widthPixels, host.inputView.getMeasuredHeight());
    }

    /**
     * Down at (100, 100), one move by (dx, dy) and up, 10 ms apart; a negative dy drags upward.
     */
    private static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    private static RelativeLayout.LayoutParams boardParams() {
        return (RelativeLayout.LayoutParams) BoardManager.getKeyboardContainer().getLayoutParams();
    }

    private static ExtraGameToolModule gameTool() throws Exception {
        // The game tool panel may be added after a posted step, so the test waits for it to be
        // registered.
        assertTrue(KeyboardHost.await(() -> BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL) != null));
        ExtraGameToolModule tool = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
        assertNotNull("game tool panel shown", tool);
        return tool;
    }

    @Test
    public void gameKeyboardIsSizedToTheScreenAndDraggedByItsHandle() throws Exception {
        // 2000 is wider than the screen, and the asserts below expect the board to be capped at
        // 800 with no left margin.
        PrefUtils.putInt(app, "pref_float_keyboard_width_game", 2000);
        KeyboardHost host = startGameKeyboard();
        assertEquals(2, FloatingStyles.getFloatStyle());
        assertTrue(InputViewManager.getInstance().isGameKeyboard());
        assertEquals(800, boardParams().width);
        assertEquals(800, BoardManager.getKeyboardWidth());
        assertEquals(0, boardParams().leftMargin);

        // A narrower saved width is given to the board on the next start.
        PrefUtils.putInt(app, "pref_float_keyboard_width_game", 600);
        // Starting the input view again reads the saved width again.
        host.ime.onStartInputView(host.editorInfo, false);
        layOut(host);
        assertEquals(600, boardParams().width);

        View handle = gameTool().view.findViewById(R.id.move_handle_btn);
        drag(handle, 30, -40);
        // Dragging up by 40 raises the bottom margin to 40; in the cache, a second argument of
        // true gives the left margin and false the bottom margin.
        assertEquals(30, boardParams().leftMargin);
        assertEquals(40, boardParams().bottomMargin);
        assertEquals(30, FloatingMarginCache.getMargin(app, true, false));
        assertEquals(40, FloatingMarginCache.getMargin(app, false, false));

        // Past the screen's edges it stops there: the keyboard and the tool strip stay inside.
        drag(handle, 5000, -5000);
        // The highest bottom margin keeps the board and the 64dp strip above it below the status
        // bar.
        int maxBottom = ScreenUtils.getScreenHeight(app) - ScreenHelper.getStatusBarHeight(app)
                - BoardManager.getKeyboardContainer().getMeasuredHeight() - FloatingDimens.get64DpPx();
        // 200 is 800 minus the 600 wide board, so the board stops at the right edge.
        assertEquals(200, boardParams().leftMargin);
        assertEquals(maxBottom, boardParams().bottomMargin);
        drag(handle, -5000, 5000);
        assertEquals(0, boardParams().leftMargin);
        assertEquals(0, boardParams().bottomMargin);

        // Typing still reaches the editor after the board has been moved.
        host.type("hi");
        assertEquals("hi", host.text());
    }

    @Test
    public void gameToolEditMirrorsTheEditorAndHandsBackASelection() throws Exception {
        KeyboardHost host = startGameKeyboard();
        EditText mirror = (EditText) gameTool().view.findViewById(R.id.edit);
        host.type("hello");
        // The system reports the editor's new selection to the input method.
        host.ime.onUpdateSelection(0, 0, 5, 5, -1, -1);
        KeyboardHost.idle();
        assertEquals("hello", mirror.getText().toString());
        assertEquals(5, mirror.getSelectionStart());

        // A selection made in the mirror is passed back to the real editor.
        Selection.setSelection(mirror.getText(), 1, 3);
        KeyboardHost.idle();
        assertEquals(1, host.edit.getSelectionStart());
        assertEquals(3, host.edit.getSelectionEnd());
    }

    @Test
    public void splitScreenKeyboardIsDraggedAfterALongPressOnItsStrip() {
        // The host's window manager reports a docked (split-screen) window.
        FeatureFlags.floatOnLargeScreen = true;
        KeyboardHost.enableKeyboard(app);
        KeyboardHost host = KeyboardHost.start();
        layOut(host);
        assertEquals(4, FloatingStyles.getFloatStyle());
        View strip = BoardManager.getFunctionStripView();
        // Half the strip's own size; the touches go to the root view at these coordinates.
        float x = strip.getWidth() / 2f;
        float y = strip.getHeight() / 2f;
        View root = host.inputView;

        // Moved before the press is held 300 ms: no drag.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 5, y, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, x + 10, y - 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x + 10, y - 10, 0));
        assertEquals(0, boardParams().leftMargin);
        assertEquals(0, boardParams().bottomMargin);

        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Held 400 ms without moving, the next move drags the board: 10 right and 30 up, and the
        // root reports the event handled.
        assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, x + 10, y - 30, 0)));
        assertEquals(10, boardParams().leftMargin);
        assertEquals(30, boardParams().bottomMargin);
        // The split keyboard's margins are cached apart from the game keyboard's, with true as the
        // third argument.
        assertEquals(30, FloatingMarginCache.getMargin(app, false, true));
        // Held inside the screen.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 450, MotionEvent.ACTION_MOVE, x + 5000, y + 5000, 0));
        assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, x + 5000, y + 5000, 0)));
        // Dragged far right and down, the board stops at the right edge and at a bottom margin of
        // 0.
        assertEquals(ScreenUtils.getScreenWidth(app) - BoardManager.getKeyboardContainer().getMeasuredWidth(),
                boardParams().leftMargin);
        assertEquals(0, boardParams().bottomMargin);
    }

    @Test
    public void firstUseOfAFloatingStyleIsCountedOncePerDay() throws Exception {
        ShadowLog.clear();
        KeyboardHost host = startGameKeyboard();
        // startGameKeyboard has already started the input view once, so this second start on the
        // same day must not log again.
        host.ime.onStartInputView(host.editorInfo, false);
        assertEquals(1, countLogs("game_kb/first_use_daily"));

        // A stored day other than today lets the next start log the first use again.
        PrefUtils.putString(app, "pref_first_use_game_kb_daily", "2000-01-01");
        host.ime.onStartInputView(host.editorInfo, false);
        assertEquals(2, countLogs("game_kb/first_use_daily"));
    }

    /**
     * Counts the log entries with tag "Koala" whose message contains the text.
     */
    private static int countLogs(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Koala")) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void floatModeSwitchedFromTheMenuFloatsTheNextKeyboard() {
        KeyboardHost.enableKeyboard(app);
        KeyboardHost host = KeyboardHost.start();
        // Style 0 with pip off is the docked keyboard.
        assertEquals(0, FloatingStyles.getFloatStyle());
        assertFalse(InputViewManager.getInstance().isPipEnabled());

        // The menu switch stores floating mode and turns pip on at once, but the style changes
        // only when the input view starts again.
        InputViewManager.getInstance().applyFloatSetting(true);
        KeyboardHost.idle();
        assertTrue(settings().isFloatingMode(true));
        assertTrue(InputViewManager.getInstance().isPipEnabled());
        host.ime.onStartInputView(host.editorInfo, false);
        assertEquals(1, FloatingStyles.getFloatStyle());
        assertTrue(KeyboardUtils.isFloatingMode(app));

        InputViewManager.getInstance().applyFloatSetting(false);
        host.ime.onStartInputView(host.editorInfo, false);
        assertFalse(InputViewManager.getInstance().isPipEnabled());
        assertFalse(KeyboardUtils.isFloatingMode(app));
        // Docked again, the keys take the whole width: each is reached where it shows.
        KeyboardHost.closePops();
        // Once docked again, touches at each key's drawn position must type that key.
        host.touch('p');
        host.touch('l');
        host.touch('a');
        assertEquals("pla", host.text());
    }

    /**
     * The vendor feature plus the "0,0:100,<height>" property give a notch of that height once
     * initFeature reads them again.
     */
    private void giveScreenANotch(int earHeight) {
        shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "0,0:100," + earHeight);
        ScreenLayoutHelper.initFeature(app);
    }

    @Test
    public void turningTheScreenOverLaysTheFloatingKeyboardOutBesideTheNotch() {
        FeatureFlags.DEV_FLAG_PIP = true;
        RuntimeEnvironment.setQualifiers(LANDSCAPE);
        giveScreenANotch(60);
        KeyboardHost.enableKeyboard(app);
        KeyboardHost host = KeyboardHost.start();
        host.ime.onStartInputView(host.editorInfo, true);
        assertEquals(1, FloatingStyles.getFloatStyle());
        assertEquals(Surface.ROTATION_90, RotationLayoutManager.getCurrentRotation());
        // The pop container's margins follow the board's horizontal position, so they show where
        // the board was laid out.
        RelativeLayout.LayoutParams pop = (RelativeLayout.LayoutParams) BoardManager.getPopContainer().getLayoutParams();

        int width = BoardManager.getKeyboardWidth();

        // The keyboard was dragged to the right edge; from 90 to 270 the notch moves there.
        FloatingMarginCache.setMargin(app, true, false, 800 - width);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        KeyboardHost.idle();
        assertEquals(Surface.ROTATION_270, RotationLayoutManager.getCurrentRotation());
        assertEquals(800 - width - 60, pop.leftMargin);
        assertEquals(800 - width - 60, FloatingMarginCache.getMargin(app, true, false));

        // Dragged to the left edge, and back to 90: the notch is on the left again.
        FloatingMarginCache.setMargin(app, true, false, 0);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        KeyboardHost.idle();
        // At the left edge, turned back to 90, the board moves right by the notch to 60.
        assertEquals(60, pop.leftMargin);

        // A turn that is no 90/270 flip leaves the layout alone.
        FloatingMarginCache.setMargin(app, true, false, 0);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        KeyboardHost.idle();
        // A turn to 0 is no flip between 90 and 270, so neither the layout nor the saved margin
        // changes.
        assertEquals(60, pop.leftMargin);
        assertEquals(0, FloatingMarginCache.getMargin(app, true, false));
    }

    @Test
    public void vendorScreenFactsComeFromTheDeviceSettingsAndProperties() {
        // OPPO: notch height from the two points of the property, navigation bar from its overrides.
        giveScreenANotch(90);
        assertTrue(ScreenLayoutHelper.isEarPhoneSupported());
        // The top inset is the larger of the notch and the status bar.
        assertEquals(Math.max(90, ScreenHelper.getStatusBarHeight(app)), ScreenLayoutHelper.getTopInset());
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        ScreenLayoutHelper.initFeature(app);
        assertTrue(ScreenLayoutHelper.hasNavigationBar());
        // No new initFeature here, yet the navigation bar is reported gone.
        ShadowSystemProperties.override("oppo.hide.navigationbar", "1");
        assertFalse(ScreenLayoutHelper.hasNavigationBar());
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        // The second point's height is no number, so the notch of 90 read before stays.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "0,0:100,x");
        ScreenLayoutHelper.initFeature(app);
        // A malformed property keeps the notch height read before.
        assertEquals(Math.max(90, ScreenHelper.getStatusBarHeight(app)), ScreenLayoutHelper.getTopInset());
        assertFalse(ScreenLayoutHelper.hasNavigationBar());

        // vivo: game mode needs both settings on, freeform its own.
        assertFalse(ScreenHelper.isGameModeActive(app));
        Settings.System.putInt(app.getContentResolver(), "is_game_mode", 1);
        assertFalse(ScreenHelper.isGameModeActive(app));
        Settings.System.putInt(app.getContentResolver(), "game_do_not_disturb", 1);
        assertTrue(ScreenHelper.isGameModeActive(app));
        assertFalse(ScreenHelper.isFreeformEnabled(app));
        Settings.System.putInt(app.getContentResolver(), "smartmultiwindow_freeform", 1);
        assertTrue(ScreenHelper.isFreeformEnabled(app));
        int navBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        // A device with a menu key has no navigation bar.
        assertEquals(0, ScreenHelper.getVirtualKeyHeight());
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        assertEquals(navBar, ScreenHelper.getVirtualKeyHeight());
        assertFalse(ScreenHelper.isGestureNavSettingOn(app));
    }

    @Test
    public void splitKeyboardStylesFollowTheVendorSettingsInLandscapeOnly() {
        Settings.System.putInt(app.getContentResolver(), "smartmultiwindow_freeform", 1);
        Settings.System.putInt(app.getContentResolver(), "game_do_not_disturb", 1);
        Settings.System.putInt(app.getContentResolver(), "is_game_mode", 1);
        // Portrait gives style 0 even with every vendor setting on.
        assertEquals(0, FloatingStyles.getFloatStyle());
        RuntimeEnvironment.setQualifiers("+land");
        // In landscape, freeform plus game mode gives 3, which enables the split keyboard; without
        // freeform it is 2, and without game mode it is 1.
        assertEquals(3, FloatingStyles.getFloatStyle());
        assertTrue(InputViewManager.getInstance().isSplitEnabled());
        Settings.System.putInt(app.getContentResolver(), "smartmultiwindow_freeform", 0);
        assertEquals(2, FloatingStyles.getFloatStyle());
        Settings.System.putInt(app.getContentResolver(), "is_game_mode", 0);
        // Landscape floats unless the user turned it off there.
        assertEquals(1, FloatingStyles.getFloatStyle());
    }

    @Test
    public void marginsAreKeptInMemoryOrPerOrientationInSettings() {
        RuntimeEnvironment.setQualifiers(LANDSCAPE);
        // With the cache on, margins are kept in memory only.
        FloatingMarginCache.setMargin(app, true, false, 70);
        assertEquals(70, FloatingMarginCache.getMargin(app, true, false));
        FloatingMarginCache.clearCache();
        // An empty cache falls back to the centred position.
        assertEquals((800 - BoardManager.getKeyboardWidth()) / 2, FloatingMarginCache.getMargin(app, true, false));

        // With the cache off, margins go to the settings, so they survive clearCache.
        FeatureFlags.useMarginCache = false;
        FloatingMarginCache.setMargin(app, false, true, 120);
        FloatingMarginCache.setMargin(app, false, false, 30);
        assertEquals(120, PrefUtils.getInt(app, "pref_margin_bottom_port_float_l", -1));
        FloatingMarginCache.clearCache();
        assertEquals(30, FloatingMarginCache.getMargin(app, false, false));
    }

    @Test
    public void savedFloatHeightsAreRaisedWithinTheKeyboardHeightAndLoweredAgain() {
        RuntimeEnvironment.setQualifiers("+land");
        Settings.System.putInt(app.getContentResolver(), "game_do_not_disturb", 1);
        Settings.System.putInt(app.getContentResolver(), "is_game_mode", 1);
        // The scaled keyboard height is the upper bound for saved float heights.
        int max = KeyboardSettings.getKeyboardHeightScaled(app);
        KeyboardSettings.setFloatKeyboardHeight(max - 20, app, "_game");
        KeyboardSettings.setFloatKeyboardHeight(100, app, "_pip");
        // The game height, max - 20, ends at max rather than past it, and the pip height goes from
        // 100 to 180.
        FloatingPositionUtils.clampSavedPositions();
        assertEquals(max, KeyboardSettings.getFloatKeyboardHeight(app, "_game"));
        assertEquals(180, KeyboardSettings.getFloatKeyboardHeight(app, "_pip"));
        // Shifting lowers both by 80: the game height from max to max - 80, and the pip height
        // from 180 back to 100.
        FloatingPositionUtils.shiftSavedPositions();
        assertEquals(max - 80, KeyboardSettings.getFloatKeyboardHeight(app, "_game"));
        assertEquals(100, KeyboardSettings.getFloatKeyboardHeight(app, "_pip"));
    }
}
