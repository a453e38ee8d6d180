package com.bralerix.inputmethod.keyboard.ui.panel;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel2.MenuBoard;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PanelManagerTest {

    @Test
    public void menuButtonOpensTheMenuBoard() {
        KeyboardHost.enableKeyboard(RuntimeEnvironment.getApplication());
        KeyboardHost h = KeyboardHost.start();
        View strip = BoardManager.getFunctionStripView();
        ViewGroup left = strip.findViewById(R.id.entry_left_container);
        View button = left.getChildAt(0).findViewById(R.id.entry_image_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(BoardManager.getBoard(PanelType.BOARD_MENU) instanceof MenuBoard);
        assertTrue(BoardManager.isPanelShowing(PanelType.BOARD_MENU));
    }
}
