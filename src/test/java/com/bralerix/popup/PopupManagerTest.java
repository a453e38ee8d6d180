/*
 * Drives popups on a Robolectric-hosted keyboard and checks what they show and that PopupManager's
 * registry empties when they close. The first test opens the size popup from the board menu and
 * drags its scale frame. The second shows DownloadPopup instances and the EmojiHintPopup singleton
 * through PopupManager.showPopup and closes each by its buttons. Both tests read the window
 * through the shadow application's latest popup window, so each read has to follow the show or
 * click that created the window.
 */
package com.bralerix.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.model.keyboard.SupportAppItem;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.widget.DragScaleLayout;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    /**
     * Builds one touch event whose down and event times are both now, with meta state 0; x and y
     * are in the target view's own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Robolectric keeps the most recently shown PopupWindow of the application, so this must be
     * read right after the popup under test appears.
     */
    private static PopupWindow latestWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void sizeItemOfTheMenuLetsTheKeyboardBeDraggedTaller() {
        KeyboardHost host = KeyboardHost.start().showWindow();
        // The starting height is kept to compare against after the drag.
        int height = BoardManager.getKeyboardHeight();
        assertEquals(height, host.keyboard().getHeight());
        BoardManager.showBoard(PanelType.BOARD_MENU);
        KeyboardHost.idle();
        String title = host.ime.getString(R.string.edit_tool_bar_size);
        View size = KeyboardHost.find(host.inputView,
                view -> view instanceof TextView && title.equals(((TextView) view).getText().toString()));
        // The TextView that carries the title may not handle clicks itself, so the walk climbs
        // parents until it reaches the clickable menu row.
        while (!size.isClickable()) {
            size = (View) size.getParent();
        }
        size.performClick();
        KeyboardHost.idle();

        PopupWindow window = latestWindow();
        assertTrue(window.isShowing());
        assertTrue(PopupManager.getInstance().hasPopups());
        DragScaleLayout frame = window.getContentView().findViewById(R.id.scale_view);
        // The keyboard's top edge inside the frame: for example, a 900 px frame holding a 300 px
        // keyboard gives y = 600, where the drag starts.
        float top = frame.getHeight() - frame.getKeyboardHeight();
        // Down on that edge, move 30 px up and release there: a 30 px upward drag.
        touch(frame, MotionEvent.ACTION_DOWN, 50, top);
        touch(frame, MotionEvent.ACTION_MOVE, 50, top - 30);
        touch(frame, MotionEvent.ACTION_UP, 50, top - 30);
        KeyboardHost.idle();

        // Taller by the drag, as far as the tallest keyboard allowed.
        int dragged = Math.min(height + 30, KeyboardSettings.getKeyboardMaxHeight(host.ime));
        // Guards that the maximum leaves room to grow; otherwise an unchanged height would pass
        // the equality checks.
        assertTrue(dragged > height);
        assertEquals(dragged, BoardManager.getKeyboardHeight());
        assertEquals(dragged, host.keyboard().getHeight());
        // A touch beside the frame closes it.
        touch(window.getContentView().findViewById(R.id.extra_transparent), MotionEvent.ACTION_DOWN, 5, 5);
        // Closing the window must also remove it from PopupManager's list.
        assertFalse(window.isShowing());
        assertFalse(PopupManager.getInstance().hasPopups());
    }

    @Test
    public void downloadPromptAndEmojiHintTellTheChoiceAndLeaveTheRegistryWhenClosed() {
        KeyboardHost host = KeyboardHost.start().showWindow();
        SupportAppItem stickers = new SupportAppItem();
        stickers.title = "Stickers";
        stickers.description = "More stickers";
        List<String> choices = new ArrayList<>();
        // Each callback is recorded as text so the order of download and close can be checked at
        // the end.
        DownloadPopup.DownloadListener listener = new DownloadPopup.DownloadListener() {
            @Override
            public void onDownloadClick(SupportAppItem item) {
                choices.add("download " + item.title);
            }

            @Override
            public void onCloseClick(SupportAppItem item) {
                choices.add("close " + item.title);
            }
        };
        // host.keyboard() is an anchor attached to a window, which showPopup needs, as the last
        // step shows.
        PopupManager.getInstance().showPopup(host.keyboard(), new DownloadPopup(stickers, listener));
        PopupWindow window = latestWindow();
        assertTrue(window.isShowing());
        assertEquals("More stickers", ((TextView) window.getContentView().findViewById(R.id.content)).getText().toString());
        // The download button both reports the choice and dismisses the popup.
        window.getContentView().findViewById(R.id.action_download).performClick();
        assertFalse(window.isShowing());
        assertFalse(PopupManager.getInstance().hasPopups());

        PopupManager.getInstance().showPopup(host.keyboard(), new DownloadPopup(stickers, listener));
        // A tap on the background counts as a close and gives the second recorded entry.
        latestWindow().getContentView().findViewById(R.id.background).performClick();
        assertEquals("[download Stickers, close Stickers]", choices.toString());

        // The hint popup is one shared instance, unlike the DownloadPopups that are built for each
        // show.
        PopupManager.getInstance().showPopup(host.keyboard(), EmojiHintPopup.getInstance());
        window = latestWindow();
        assertTrue(PopupManager.getInstance().hasPopups());
        window.getContentView().findViewById(R.id.popup3_close).performClick();
        assertFalse(window.isShowing());
        assertFalse(PopupManager.getInstance().hasPopups());

        // An anchor without a window shows nothing, and nothing is left listed.
        PopupManager.getInstance().showPopup(new View(host.ime), EmojiHintPopup.getInstance());
        assertFalse(PopupManager.getInstance().hasPopups());
    }
}
