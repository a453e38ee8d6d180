/*
 * Tests the tab bar of the keyboard's fun panel: switching to the kaomoji page, which tabs show
 * for the editor's app, and the permission request on the animoji tab. They also check that the
 * chosen page and the red dots survive closing and reopening the emoji board. Each test opens the
 * emoji board through EmojiViewTest, finds views with its visibility-aware find, and presses tabs
 * with touch. The board is reopened through BoardManager, and the tests assert that the same
 * FunContainerLayout instance comes back. The KeyboardSettings service and the RedDotInfo state
 * are shared beyond a single test, so tests set or reset them before opening the board.
 */
package com.bralerix.inputmethod.keyboard;

import static com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.emoji.EmojiCategoryView;
import com.bralerix.inputmethod.keyboard.emoji.EmojiView;
import com.bralerix.inputmethod.keyboard.emoji.EmojiViewTest;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.views.EmoticonView;
import com.bralerix.helper2.PermissionRequestActivity;
import com.bralerix.push.RedDotInfo;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunContainerLayoutTest {

    /** Touches a tab of the fun panel's bar, as a finger does. */
    public static void touch(View tab) {
        // Only an ACTION_DOWN at (1, 1) with no meta state is sent, with no ACTION_UP; the tabs
        // tested here switch on that down event alone. Idling afterwards runs whatever the touch
        // posted to the main looper.
        tab.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        KeyboardHost.idle();
    }

    @Test
    public void kaomojiTabShowsItsFacesAndATapTypesOne() throws Exception {
        KeyboardHost host = EmojiViewTest.openEmojiBoard();
        FunContainerLayout panel = find(host.inputView, FunContainerLayout.class);
        View kaomojiTab = panel.findViewById(R.id.keyboard_emoticon);

        touch(kaomojiTab);
        // The kaomoji view is created after the touch, so the test polls for it instead of looking
        // once.
        assertTrue(KeyboardHost.await(() -> find(host.inputView, EmoticonView.class) != null));

        EmoticonView kaomoji = find(host.inputView, EmoticonView.class);
        // find returns null for any view that is not VISIBLE, so null here covers both a removed
        // and a hidden emoji page.
        assertNull(find(panel, EmojiView.class));
        assertTrue(kaomojiTab.isSelected());
        assertEquals("kaomoji, selected, showing kaomoji", kaomojiTab.getContentDescription());
        // A fresh layout pass builds the kaomoji pages' children; without it the category page may
        // have no cells to click.
        host.inputView.requestLayout();
        KeyboardHost.idle();
        EmojiCategoryView page = find(kaomoji, EmojiCategoryView.class);
        View face = page.getChildAt(0);
        face.performClick();
        KeyboardHost.idle();
        // The assertion message is the editor text, so a failure shows what was typed; a kaomoji
        // face is longer than one character.
        assertTrue(host.text(), host.text().length() > 1);
    }

    @Test
    public void tabsOfferedFollowTheEditorsAppAndTheAbsentAnimojiModuleLeavesTheEmojiPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        KeyboardHost host = KeyboardHost.start().showWindow();
        // commit writes synchronously, so the flag is on disk before settings.init reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_animoji_activated", true).commit();
        // The settings service outlives the app of an earlier test: it reads this one's settings.
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // init reloads from this test's application and reset clears values cached from earlier
        // reads; both must run before the board opens.
        settings.init();
        settings.reset();
        EmojiViewTest.openEmojiBoard(host);
        FunContainerLayout panel = find(host.inputView, FunContainerLayout.class);
        View gifTab = panel.findViewById(R.id.keyboard_gif);
        View stickerTab = panel.findViewById(R.id.keyboard_sticker);
        View animojiTab = panel.findViewById(R.id.keyboard_animoji);
        // A plain editor gets neither GIFs, stickers nor animoji.
        assertEquals(View.GONE, ((View) gifTab.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) stickerTab.getParent()).getVisibility());
        assertEquals(View.GONE, animojiTab.getVisibility());

        BoardManager.closeBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        // The package name is changed while the board is closed; showing the board again
        // re-evaluates which tabs the editor's app gets.
        host.editorInfo.packageName = "com.facebook.orca";
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        // Reopening reuses the panel instance, so the tab views taken earlier are still the ones
        // on screen.
        assertSame(panel, find(host.inputView, FunContainerLayout.class));
        assertEquals(View.VISIBLE, ((View) gifTab.getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) stickerTab.getParent()).getVisibility());
        assertEquals(View.VISIBLE, animojiTab.getVisibility());

        // Animoji first asks for the camera, microphone and storage.
        shadowOf((Application) app).clearNextStartedActivities();
        touch(animojiTab);
        Intent request = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        // The request lists the permissions as a string array extra "permissions", with the camera
        // first.
        assertEquals(Manifest.permission.CAMERA, request.getStringArrayExtra("permissions")[0]);
        // All four permissions are granted so the second touch gets past the permission check and
        // goes on to look for the module.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Then the module is looked for; it is absent, so the emoji page stays.
        touch(animojiTab);
        assertTrue(panel.findViewById(R.id.keyboard_emoji).isSelected());
        assertEquals(View.VISIBLE, find(panel, EmojiView.class).getVisibility());
    }

    @Test
    public void theChosenPageAndTheRedDotsLastTillTheBoardOpensAgain() throws Exception {
        KeyboardHost host = KeyboardHost.start().showWindow();
        // State 1 makes the emoticon tab show its red dot; touching the tab moves the state to 2
        // and hides the dot.
        RedDotInfo.setState(RedDotInfo.RedDotType.RD_KB_EMOTION, 1);
        EmojiViewTest.openEmojiBoard(host);
        FunContainerLayout panel = find(host.inputView, FunContainerLayout.class);
        View dot = panel.findViewById(R.id.keyboard_emoticon_rd);
        assertEquals(View.VISIBLE, dot.getVisibility());

        touch(panel.findViewById(R.id.keyboard_emoticon));
        // The dot becomes INVISIBLE rather than GONE, so the tab keeps its layout space.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertEquals(2, RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_EMOTION));

        // Closing and reopening must keep the kaomoji page selected, keep the emoji page hidden
        // and keep the dot hidden, since the state stays at 2.
        BoardManager.closeBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        BoardManager.showBoard(PanelType.BOARD_EMOJI);
        KeyboardHost.idle();
        assertSame(panel, find(host.inputView, FunContainerLayout.class));
        assertTrue(panel.findViewById(R.id.keyboard_emoticon).isSelected());
        assertNull(find(panel, EmojiView.class));
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }
}
