/*
 * Drives popups through PopupManager into the container BoardManager exposes, checking what their
 * buttons, taps and the back key do. The show helper idles the looper and expects exactly one
 * child. The tests cover a privacy notice that grants network consent, a guide replacing a tip and
 * ignoring taps until its animation runs, and a permission request started from its positive
 * button only. A delete confirmation removes a learned address and posts an event.
 * ALLOW_NETWORK_ENABLED is a shared static, saved per instance and restored after each test.
 */
package com.bralerix.inputmethod.keyboard.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.core.dictionary.internal.telmail.TelMailDictionary;
import com.bralerix.KeyboardHost;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PermissionRequestActivity;
import com.bralerix.inputmethod.keyboard.gif.GifViewTest;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before a test changes the flag, so tearDown restores
     * the value other tests see.
     */
    private final Boolean allowNetwork = FeatureFlags.ALLOW_NETWORK_ENABLED;

    @After
    public void tearDown() {
        FeatureFlags.ALLOW_NETWORK_ENABLED = allowNetwork;
    }

    /** Shows the popup as the keyboard does and returns its view, which lies over the keys. */
    private static View show(Class<? extends KeyboardPop> type, PopInfo info) {
        PopupManager.getInstance().show(type, info);
        // Idled before the container is read, so main-thread work queued by show has run.
        KeyboardHost.idle();
        ViewGroup container = BoardManager.getPopContainer();
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    @Test
    public void privacyNoticeShowsOverTheKeyboardAndItsButtonGivesNetworkConsent() {
        // The build where network use waits for this consent.
        FeatureFlags.ALLOW_NETWORK_ENABLED = Boolean.TRUE;
        KeyboardHost host = KeyboardHost.start().showWindow();
        // Taken before showing, so the time recorded when the notice closes can be no earlier.
        long before = System.currentTimeMillis();
        View notice = show(PrivacyPopup.class, new PopInfo());

        assertEquals("Keyboard respects your privacy", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        assertTrue(PopupManager.getInstance().isShowing());
        assertFalse(GdprManager.getInstance().checkNetworkAllowed(app));

        // The positive button closes the popup, grants consent, clears the show-notice preference
        // and records the close time in sLastPopTime.
        notice.findViewById(R.id.positive_button).performClick();
        assertEquals(0, BoardManager.getPopContainer().getChildCount());
        assertFalse(PopupManager.getInstance().isShowing());
        assertTrue(GdprManager.getInstance().checkNetworkAllowed(app));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_need_show_privacy_pop", true));
        assertTrue(KeyboardPanelController.sLastPopTime >= before);
    }

    @Test
    public void onePopupAtATimeAndTheBackKeyClosesIt() {
        KeyboardHost.start().showWindow();
        View tip = show(FloatModeTipPopup.class, new PopInfo());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_float_mode_tip_is_shown", false));

        // The guide replaces the tip; the tip, gone within 300 ms, may be offered again.
        PopupManager.getInstance().show(LanguageSwitchGuidePopup.class, new PopInfo());
        View guide = BoardManager.getPopContainer().getChildAt(0);
        assertNull(tip.getParent());
        // Replacing the tip removes its shown mark and leaves sLastPopTime at 0.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_float_mode_tip_is_shown"));
        assertEquals(0, KeyboardPanelController.sLastPopTime);

        // A tap closes the guide only once its hand has swiped a first time.
        guide.performClick();
        // The first tap is ignored: the same guide view is still the only child.
        assertEquals(1, BoardManager.getPopContainer().getChildCount());
        assertSame(guide, BoardManager.getPopContainer().getChildAt(0));
        // 1500 ms of main-looper time lets the hand swipe once and the guide mark itself shown;
        // only then does a tap close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("language_switch_guide_showed", false));
        guide.performClick();
        assertEquals(0, BoardManager.getPopContainer().getChildCount());

        show(FloatModeTipPopup.class, new PopInfo());
        // True because a popup was open; back closes it.
        assertTrue(BoardManager.onBackPressed());
        assertEquals(0, BoardManager.getPopContainer().getChildCount());
        assertFalse(PopupManager.getInstance().isShowing());
    }

    @Test
    public void permissionRequestOpensTheSystemRequestFromItsPositiveButtonOnly() throws Exception {
        KeyboardHost.start().showWindow();
        // A stored time under this key; neither button may remove it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_last_show_vivo_update_time", 5).commit();
        String[] contacts = {"android.permission.READ_CONTACTS"};
        PopInfo info = new PopInfo();
        // Slot 0 holds the permissions, 1 the text shown, 2 the source value, which changes to 2
        // below.
        info.put(0, contacts);
        info.put(1, "Allow contacts?");
        info.put(2, 1);
        View request = show(PermissionRequestPopup.class, info);
        assertEquals("Allow contacts?", ((TextView) request.findViewById(R.id.content)).getText().toString());
        request.findViewById(R.id.negative_button).performClick();
        assertEquals(0, BoardManager.getPopContainer().getChildCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_last_show_vivo_update_time"));

        // Shown again, from the settings this time.
        info.put(2, 2);
        request = show(PermissionRequestPopup.class, info);
        // Earlier started activities are cleared so the lookup finds only the one the positive
        // button starts.
        shadowOf(app).clearNextStartedActivities();
        request.findViewById(R.id.positive_button).performClick();
        Intent started = GifViewTest.startedActivity(PermissionRequestActivity.class);
        assertEquals(contacts[0], started.getStringArrayExtra("permissions")[0]);
        // Source 2 in the popup info arrives as from_which 1, so the popup maps its source value
        // rather than passing it on.
        assertEquals(1, started.getIntExtra("from_which", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_last_show_vivo_update_time"));
        assertEquals(0, BoardManager.getPopContainer().getChildCount());
    }

    @Test
    public void deletingALearnedSuggestionTakesItOutOfTheDictionaryAndTellsTheStrip() {
        KeyboardHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS).showWindow();
        TelMailDictionary mail = (TelMailDictionary) InputManager.getInstance().getDictionary("mail");
        mail.addWord("bob@example.com");
        assertEquals("[bob@example.com]", mail.getTopWords("bob", 3).toString());
        DeletedWords deleted = new DeletedWords();
        // Registered only around the click and unregistered in finally, so a failing click leaves
        // no subscriber on the shared bus.
        EventBus.getDefault().register(deleted);
        PopInfo info = new PopInfo();
        info.put(0, "bob@example.com");
        View confirm = show(SuggestedWordDeletePopup.class, info);
        assertEquals("bob@example.com", ((TextView) confirm.findViewById(R.id.tv_suggestion_words)).getText().toString());

        try {
            confirm.findViewById(R.id.tv_delete).performClick();
        } finally {
            EventBus.getDefault().unregister(deleted);
        }
        // The word is gone from the dictionary, and the event carried it as its data.
        assertTrue(mail.getTopWords("bob", 3).isEmpty());
        assertEquals("[bob@example.com]", deleted.words.toString());
        assertEquals(0, BoardManager.getPopContainer().getChildCount());
    }

    /** What the suggestion strip hears of deleted words. */
    public static class DeletedWords {
        final List<Object> words = new ArrayList<>();

        /**
         * EventBus calls methods marked this way; the class and method are public so it can reach
         * them.
         */
        @Subscribe
        public void onMessageEvent(ActionMessage message) {
            if (message.action == ActionMessage.EventType.FUNCTION_SUGGESTED_WORD_DELETED) {
                words.add(message.data);
            }
        }
    }
}
