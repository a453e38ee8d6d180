/*
 * Drives the input board controller through KeyboardHost across many editor starts: the keyboard
 * mode for each input type, the suggestion strip, the order of pops shown on start, the game tool,
 * one-hand layout, the language key and the upgrade hint. setUp resets the static time of the last
 * pop check and empties both popup managers, so no test inherits a pop. restart() begins input
 * again on the same EditorInfo and settle() waits for the board's background checks. Tests that
 * change static flags, the default locale or the enabled languages put them back in finally
 * blocks, because that state outlives the test.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.bralerix.KeyboardHost;
import com.bralerix.helper2.PermissionRequestActivity;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.pop.LanguageSwitchGuidePopup;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The input board: the keys and the strip, set up for each editor the input method starts on,
 * the pops it offers one at a time, one-hand mode and the modules above the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPanelControllerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KeyboardHost.enableKeyboard(app);
        // Reset to -1 so the first start in each test is not held back by a pop check from an
        // earlier test.
        KeyboardPanelController.sLastPopTime = -1;
        // Two different PopupManager classes, one per package, hold pops; both are emptied.
        com.bralerix.popup.PopupManager.getInstance().dismissAll();
        com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance().dismissAll();
    }

    private static KeyboardPanelController board() {
        return (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
    }

    /** Lets the board's background checks run and what they post show. */
    private static void settle() throws InterruptedException {
        // Up to 100 rounds of 20 ms (2 s at most) while the board still waits to show, idling the
        // main looper each round so posted results run; then 10 more rounds (200 ms) so that
        // whatever the checks posted can show.
        for (int i = 0; i < 100 && board().isWaitingShow.get(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The input method starts on a new editor, past the 3 s between two pop checks. */
    private static void restart(KeyboardHost h) throws InterruptedException {
        KeyboardPanelController.sLastPopTime = -1;
        // Passing true restarts on the caller's EditorInfo, so a package name set on h.editorInfo
        // takes effect on this start.
        h.ime.onStartInputView(h.editorInfo, true);
        settle();
    }

    /** The class of the keyboard pop showing now, or null. */
    private static Class<?> shownPopup() {
        com.bralerix.inputmethod.keyboard.pop.PopupManager pops = com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance();
        // Reads the private currentPopup field by reflection; its class is returned only while the
        // manager says a pop is showing, so a leftover field value gives null.
        Object current = org.robolectric.util.ReflectionHelpers.getField(pops, "currentPopup");
        return pops.isShowing() ? current.getClass() : null;
    }

    private Intent nextActivity() {
        // Each call takes one started activity off the queue and gives null once the queue is
        // empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachEditorGetsItsKeyboardUnderTheStrip() {
        // An email input type must get keyboard mode 1.
        KeyboardHost h = KeyboardHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals("mail fields start in lower case", 1, h.keyboard().getKeyboard().id.mode);
        View strip = (View) BoardManager.getFunctionStripView().getParent();
        // The keyboard view shares its parent with the strip's container and its top is the
        // strip's bottom, so the keys sit directly under the strip.
        assertEquals(strip.getParent(), h.keyboard().getParent());
        assertEquals(strip.getBottom(), h.keyboard().getTop());
        assertTrue(h.keyboard().getHeight() > 0);

        // Tapping code -1 must shift the keyboard; a start on a new editor (false) then resets the
        // shift and plain text gets mode 2.
        h.tap(-1);
        assertTrue(h.keyboard().getKeyboard().isShifted());
        EditorInfo text = new EditorInfo();
        text.inputType = InputType.TYPE_CLASS_TEXT;
        h.ime.onStartInputView(text, false);
        assertEquals(2, h.keyboard().getKeyboard().id.mode);
        assertFalse("a new editor starts unshifted", h.keyboard().getKeyboard().isShifted());
        h.type("a");
        assertEquals("a", h.text());
    }

    @Test
    public void theStripShowsTheFirstWordsAndATapPicksOne() {
        KeyboardHost h = KeyboardHost.start().showWindow();
        h.type("hel");
        KeyboardHost.settle();
        com.bralerix.widget.SuggestionView strip = (com.bralerix.widget.SuggestionView)
                KeyboardHost.find(h.inputView, com.bralerix.widget.SuggestionView.class::isInstance);
        assertTrue(strip.isShown());
        assertEquals("[hel, hello, help]", strip.getSuggestions().toString());
        android.graphics.Rect hello = strip.getItem(2).getBounds();
        assertFalse(hello.isEmpty());
        // The tap is a raw down and up at the center of item 2's bounds; the strip must then
        // commit "hello" and hide, since no words follow it.
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                hello.exactCenterX(), hello.exactCenterY(), 0));
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                hello.exactCenterX(), hello.exactCenterY(), 0));
        KeyboardHost.settle();
        assertEquals("hello", h.text());
        assertFalse("no words after it", strip.isShown());
    }

    @Test
    public void popsShowOneAtATimeTheFirstThatApplies() throws Exception {
        KeyboardHost h = KeyboardHost.start().showWindow();
        settle();
        // The first start asks for storage and marks the pref, which stops it from asking again.
        Intent asked = nextActivity();
        assertEquals(PermissionRequestActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", asked.getStringArrayExtra("permissions")[0]);
        assertTrue(PrefUtils.getBoolean(app, "pref_show_request_storage_permission", false));

        restart(h);
        assertNull("the storage is asked for once", nextActivity());
        // The second start shows the emoji prediction offer instead, and a third start keeps it up
        // and holds the smart reply guide back.
        assertTrue("then the emoji prediction offer", com.bralerix.popup.PopupManager.getInstance().hasPopups());
        restart(h);
        assertTrue("an offer showing holds the others back", com.bralerix.popup.PopupManager.getInstance().hasPopups());
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
        // Dismissing the offer lets the next start move on to the next pop.
        board().dismissPopWidget();

        // The package name is set on the EditorInfo that restart() reuses; with it, the next start
        // shows the smart reply guide in the pop container.
        h.editorInfo.packageName = "com.whatsapp";
        restart(h);
        assertSame("then the smart reply guide", BoardManager.getPopContainer(),
                BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE).view.getParent());
        BoardManager.closeBoard(PanelType.POP_SMART_REPLY_GUIDE);
        // After the guide is closed, the next start shows nothing and leaves no check waiting.
        restart(h);
        assertFalse(board().isWaitingShow.get());
        assertFalse(com.bralerix.popup.PopupManager.getInstance().hasPopups());
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
    }

    @Test
    public void privacyComesFirstThenTheLanguageChoiceInIndiaThenContactsADayOn() throws Exception {
        // The GDPR flag and the default locale are saved here and restored in finally.
        boolean gdpr = com.common.config.FeatureFlags.GDPR_ENABLED;
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            com.common.config.FeatureFlags.GDPR_ENABLED = true;
            // The India locale, the storage pref already set and a first contact check dated two
            // days back (2 * 86400000 ms) set up the three pops this test expects in turn.
            java.util.Locale.setDefault(new java.util.Locale("en", "IN"));
            PrefUtils.putBoolean(app, "pref_show_request_storage_permission", true);
            PrefUtils.putString(app, "pref_first_check_contact",
                    com.bralerix.helper2.DateUtils.formatDate(System.currentTimeMillis() - 2 * 86400000L));
            KeyboardHost h = KeyboardHost.start();
            settle();
            // The privacy pop comes first, and showing it sets its pref to false.
            assertEquals("the privacy notice", com.bralerix.inputmethod.keyboard.pop.PrivacyPopup.class, shownPopup());
            assertFalse(PrefUtils.getBoolean(app, "pref_need_show_privacy_pop", true));
            com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance().dismissAll();

            restart(h);
            // The next start shows the language choice board; its own close() removes it once the
            // looper idles.
            com.bralerix.widget.ChooseLanguageView languages = (com.bralerix.widget.ChooseLanguageView)
                    BoardManager.getBoard(PanelType.BOARD_CHOOSE_LANGUAGE).view;
            languages.close();
            KeyboardHost.idle();
            assertNull(BoardManager.getBoard(PanelType.BOARD_CHOOSE_LANGUAGE));

            restart(h);
            Intent asked = nextActivity();
            // The third start asks for contacts and counts the asking once.
            assertEquals("android.permission.READ_CONTACTS", asked.getStringArrayExtra("permissions")[0]);
            assertEquals(1, PrefUtils.getInt(app, "pref_contact_permission_show_times", 0));
            // Asked again only three days after this first time.
            restart(h);
            assertNull(nextActivity());
        } finally {
            com.common.config.FeatureFlags.GDPR_ENABLED = gdpr;
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void consentAndTheLanguageGuideHaveTheirTurnToo() throws Exception {
        // The GDPR flag, the currency flag, the anonymous mode and the picked language are all
        // restored in finally.
        boolean gdpr = com.common.config.FeatureFlags.GDPR_ENABLED;
        boolean currency = com.common.config.FeatureFlags.currencyExchangeEnabled;
        com.bralerix.helper.GdprManager consent = com.bralerix.helper.GdprManager.getInstance();
        int mode = consent.getGdprConfig().anonymousMode;
        com.bralerix.subtype.LanguageDataManager languages = com.bralerix.subtype.LanguageDataManager.getInstance();
        com.bralerix.subtype.InputSubtype second = null;
        try {
            com.common.config.FeatureFlags.GDPR_ENABLED = true;
            // With GDPR on, anonymous mode 2 and the privacy pop marked as done, the first start
            // must show the consent widget and count one showing.
            consent.getGdprConfig().anonymousMode = 2;
            PrefUtils.putBoolean(app, "pref_need_show_privacy_pop", false);
            KeyboardHost h = KeyboardHost.start();
            settle();
            assertTrue("the consent prompt", com.bralerix.widget.ContactPermissionWidget.sShowing);
            assertEquals(1, consent.getGdprDialogShowCount(app));
            board().dismissPopWidget();
            restart(h);
            assertFalse("once a day", com.bralerix.widget.ContactPermissionWidget.sShowing);
            // GDPR goes back to its saved value here, before the language part of the test.
            com.common.config.FeatureFlags.GDPR_ENABLED = gdpr;
            com.bralerix.popup.PopupManager.getInstance().dismissAll();

            com.common.config.FeatureFlags.currencyExchangeEnabled = false;
            // Picks the first available subtype that is not enabled, in iteration order; enabling
            // it gives a second language, and the next start must show the language switch guide.
            for (com.bralerix.subtype.InputSubtype subtype : languages.getAvailableSubtypes()) {
                if (second == null && !languages.getEnabledLanguages().contains(subtype)) {
                    second = subtype;
                }
            }
            languages.setSubtypeActive(second, true);
            restart(h);
            assertEquals(LanguageSwitchGuidePopup.class, shownPopup());
        } finally {
            com.common.config.FeatureFlags.GDPR_ENABLED = gdpr;
            com.common.config.FeatureFlags.currencyExchangeEnabled = currency;
            consent.getGdprConfig().anonymousMode = mode;
            // Only a subtype this test enabled is switched off again.
            if (second != null) {
                languages.setSubtypeActive(second, false);
            }
            com.bralerix.popup.PopupManager.getInstance().dismissAll();
            com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance().dismissAll();
        }
    }

    @Test
    public void gameToolRidesOverTheKeysInAGameAndMirrorsTheField() throws Exception {
        // Landscape plus the two system settings set to 1 make the game case; the start must add
        // the game tool to the extra view.
        RuntimeEnvironment.setQualifiers("+land");
        android.provider.Settings.System.putInt(app.getContentResolver(), "game_do_not_disturb", 1);
        android.provider.Settings.System.putInt(app.getContentResolver(), "is_game_mode", 1);
        KeyboardHost h = KeyboardHost.start();
        h.showWindow();
        settle();
        ExtraGameToolModule tool = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
        assertTrue(tool.isVisible());
        assertSame(BoardManager.getExtraView(), tool.view.getParent());

        h.type("hi");
        // Selection moved from 1,1 to 2,2 with no composing span (-1, -1); the tool's field must
        // mirror the text "hi" with its cursor at 2.
        h.ime.onUpdateSelection(1, 1, 2, 2, -1, -1);
        KeyboardHost.idle();
        android.widget.EditText mirror = tool.view.findViewById(R.id.edit);
        assertEquals("hi", mirror.getText().toString());
        assertEquals(2, mirror.getSelectionStart());

        View editArea = tool.view.findViewById(R.id.edit_container);
        // The toggle hides the edit area and a second click shows it again.
        tool.view.findViewById(R.id.edit_toggle_btn).performClick();
        assertEquals(View.GONE, editArea.getVisibility());
        tool.view.findViewById(R.id.edit_toggle_btn).performClick();
        assertEquals(View.VISIBLE, editArea.getVisibility());
        // Requests to the system are recorded from here, and OK must make exactly one,
        // hideMySoftInput.
        java.util.List<String> requests = h.recordSystemRequests();
        tool.view.findViewById(R.id.ok_btn).performClick();
        assertEquals("[hideMySoftInput]", requests.toString());

        // Out of the game, the next editor has no game tool.
        android.provider.Settings.System.putInt(app.getContentResolver(), "is_game_mode", 0);
        restart(h);
        assertNull(BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL));
    }

    @Test
    public void oneHandedLayoutFromTheFullMenuKeepsEachKeyBesideTheBarOnTheSideTappedLast() {
        // The full menu is used instead of the simple one; the flag is set back to true in
        // finally.
        com.common.config.FeatureFlags.SIMPLE_MENU = false;
        try {
            KeyboardHost h = KeyboardHost.start();
            // The full width is read before one-hand mode, for the comparison below.
            int fullWidth = BoardManager.getKeyboardWidth();
            com.bralerix.menu.view.MenuTest.tapMenuButton(h);
            com.bralerix.menu.view.MenuTest.tapItem(h, "Layout");
            h.find("One-handed").performClick();
            // A second tap on the menu button closes it, and closePops clears anything left open.
            com.bralerix.menu.view.MenuTest.tapMenuButton(h);
            KeyboardHost.closePops();
            android.widget.RelativeLayout.LayoutParams params =
                    (android.widget.RelativeLayout.LayoutParams) BoardManager.getKeyboardContainer().getLayoutParams();
            // The container must be exactly the bar's dimension plus the keyboard width, which is
            // narrower than the full width.
            assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.one_hand_bar) + BoardManager.getKeyboardWidth(),
                    params.width);
            assertTrue(params.width < fullWidth);
            View left = board().getRootView().findViewById(R.id.one_hand_left);
            View right = board().getRootView().findViewById(R.id.one_hand_right);
            // At first the right bar shows and the container aligns to the parent's left.
            assertEquals(View.GONE, left.getVisibility());
            assertEquals(View.VISIBLE, right.getVisibility());
            assertNotEquals(0, params.getRules()[android.widget.RelativeLayout.ALIGN_PARENT_LEFT]);
            String letters = "qwertyuiopasdfghjklzxcvbnm";
            // Touching every letter must type it, so each key still maps to its letter in the
            // narrow layout.
            for (char letter : letters.toCharArray()) {
                h.touch(letter);
            }
            assertEquals(letters, h.text());

            // Clicking the right bar moves the keys to the right side: the alignment flips and the
            // bars swap, and the edge keys q and p still type.
            right.performClick();
            KeyboardHost.idle();
            assertEquals(View.VISIBLE, left.getVisibility());
            assertEquals(View.GONE, right.getVisibility());
            assertEquals(0, params.getRules()[android.widget.RelativeLayout.ALIGN_PARENT_LEFT]);
            assertNotEquals(0, params.getRules()[android.widget.RelativeLayout.ALIGN_PARENT_RIGHT]);
            h.touch('q');
            h.touch('p');
            assertEquals(letters + "qp", h.text());

            // With one-hand turned off, the same LayoutParams object, read earlier, must be back
            // at MATCH_PARENT with the left bar hidden.
            com.bralerix.inputmethod.keyboard.panel.KeyboardSettings.setOneHandEnabled(false);
            board().hideOneHandViews();
            assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, params.width);
            assertEquals(View.GONE, left.getVisibility());
        } finally {
            com.common.config.FeatureFlags.SIMPLE_MENU = true;
        }
    }

    @Test
    public void aLanguageKeyShowsWithSeveralLanguagesAndTakesTheKeyboardToTheNext() {
        com.bralerix.subtype.LanguageDataManager languages = com.bralerix.subtype.LanguageDataManager.getInstance();
        // The enabled languages before the test are saved, and finally restores each subtype's
        // state from them.
        java.util.List<com.bralerix.subtype.InputSubtype> before = languages.getEnabledLanguages();
        KeyboardHost h = KeyboardHost.start();
        assertEquals("en_US", languages.getCurrentSubtype().getLocale());
        // Code -15 is the key this test looks for; with a single language it must be absent.
        assertFalse("one language: no language key", hasKey(h, -15));
        try {
            for (com.bralerix.subtype.InputSubtype subtype : languages.getAvailableSubtypes()) {
                languages.setSubtypeActive(subtype, true);
            }
            // A start on a new editor rebuilds the keyboard so the language key appears once every
            // subtype is on.
            h.ime.onStartInputView(h.editorInfo, false);
            assertTrue(hasKey(h, -15));
            h.type("ok ");

            // Each tap starts the board anew, with its pops (the language guide...) closed here.
            KeyboardHost.closePops();
            // Each touch must go to the next enabled language, in the order en_US, en_IN, hi,
            // vi_TELEX, zh_CN and then back to en_US.
            h.touch(-15);
            KeyboardHost.closePops();
            assertEquals("en_IN", languages.getCurrentSubtype().getLocale());
            h.touch(-15);
            KeyboardHost.closePops();
            assertEquals("hi", languages.getCurrentSubtype().getLocale());
            // For hi the keyboard takes that locale and the engine becomes the transliteration
            // one.
            assertEquals(new java.util.Locale("hi"), h.keyboard().getKeyboard().id.locale);
            assertEquals("TransliterationEngine", com.bralerix.inputmethod.keyboard.input.InputManager.getInstance()
                    .getSuggestionEngine().getEngineName());
            h.touch(-15);
            KeyboardHost.closePops();
            assertEquals("vi_TELEX", languages.getCurrentSubtype().getLocale());
            h.touch(-15);
            KeyboardHost.closePops();
            assertEquals("zh_CN", languages.getCurrentSubtype().getLocale());
            h.touch(-15);
            KeyboardHost.closePops();
            assertEquals("after the last, the first", "en_US", languages.getCurrentSubtype().getLocale());
            h.type("go");
            // Text typed before the cycle and after it stays together in the field.
            assertEquals("ok go", h.text());
        } finally {
            // Switches back to en_US before the enabled states are restored.
            KeyboardHost.useLanguage("en_US");
            for (com.bralerix.subtype.InputSubtype subtype : languages.getAvailableSubtypes()) {
                languages.setSubtypeActive(subtype, before.contains(subtype));
            }
        }
    }

    private static boolean hasKey(KeyboardHost h, int code) {
        // Scans the current keyboard's keys and returns true on the first one with the code, false
        // when none has it.
        for (com.bralerix.inputmethod.keyboard.Key key : h.keyboard().getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void upgradeHintShowsANewVersionAtMostOnceIn4Hours() throws Exception {
        // Sets the manufacturer on the build; the local server queues two answers, the first
        // offering versionCode 99 with a download url on this server.
        org.robolectric.shadows.ShadowBuild.setManufacturer("vivo");
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        server.start();
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(
                "{\"retcode\":0,\"data\":{\"pkgName\":\"" + app.getPackageName() + "\",\"versionCode\":99,"
                        + "\"versionName\":\"9.9\",\"downloadUrl\":\"" + server.url("/apk") + "\"}}"));
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("{\"retcode\":0}"));
        // The server url is stored where the upgrade helper reads it; the test waits until the
        // helper knows of the new version, then stops the server.
        app.getSharedPreferences("vivo_upgrade_prefs", 0).edit().putString("server_url", server.url("/").toString()).commit();
        com.bralerix.helper.VivoUpgradeHelper.getInstance().initSdk(app);
        assertTrue(KeyboardHost.await(() -> com.bralerix.helper.VivoUpgradeHelper.getInstance().hasNewVersion()));
        server.shutdown();

        KeyboardHost h = KeyboardHost.start();
        settle();
        // The start must put the update hint in the extra view and store the time it was shown.
        com.bralerix.inputmethod.keyboard.ui.panel.base.Panel hint = BoardManager.getBoard(PanelType.EXTRA_UPDATE);
        assertSame(BoardManager.getExtraView(), hint.view.getParent());
        assertTrue(PrefUtils.getLong(app, "pref_last_show_vivo_update_time", 0) > 0);

        BoardManager.closeBoard(PanelType.EXTRA_UPDATE);
        // With that time recent, the next start shows no hint after it is closed.
        restart(h);
        assertNull(BoardManager.getBoard(PanelType.EXTRA_UPDATE));
        // Nor when the user skipped that version.
        PrefUtils.putLong(app, "pref_last_show_vivo_update_time", 0);
        PrefUtils.putInt(app, "pref_skip_version", 99);
        restart(h);
        assertNull(BoardManager.getBoard(PanelType.EXTRA_UPDATE));
        PrefUtils.putInt(app, "pref_skip_version", 98);
        restart(h);
        assertNotNull(BoardManager.getBoard(PanelType.EXTRA_UPDATE));
    }
}
