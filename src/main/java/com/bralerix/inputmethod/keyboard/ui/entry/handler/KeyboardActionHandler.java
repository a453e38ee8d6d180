package com.bralerix.inputmethod.keyboard.ui.entry.handler;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.ui.entry.base.BaseEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The keyboard view's action listener, bound to the view as its root entry. It keeps the shift
 * state of the shown keyboard and passes every action on to the key listener. Text that other
 * views post as KEYBOARD_CODE_TEXT is committed the same way.
 */
public class KeyboardActionHandler extends BaseEntry implements KeyboardActionListener {
    private KeyboardActionListener keyListener = KeyboardActionListener.EMPTY_LISTENER;
    /**
     * Until when a second tap of shift locks it.
     */
    private long shiftLockDeadline;

    @Override
    public void init(View view, EntryBinder entryBinder) {
        super.init(view, entryBinder);
        ((KeyboardView) view).setActionListener(this);
        EventBus.getDefault().register(this);
    }

    public void setKeyListener(KeyboardActionListener listener) {
        keyListener = listener != null ? listener : KeyboardActionListener.EMPTY_LISTENER;
    }

    public void setKeyboard(Keyboard keyboard) {
        ((KeyboardView) view).setKeyboard(keyboard);
    }

    /**
     * Back to an unshifted keyboard with no key held down.
     */
    public void clearState() {
        KeyboardView keyboardView = (KeyboardView) view;
        if (keyboardView.getKeyboard() != null) {
            keyboardView.getKeyboard().setShifted(false);
        }
        keyboardView.clearState();
    }

    /**
     * Shifts the shown keyboard, or unshifts it, as the editor's auto-capitalization asks.
     */
    public void setShifted(boolean shifted) {
        Keyboard keyboard = ((KeyboardView) view).getKeyboard();
        if (keyboard != null && keyboard.isShifted() != shifted) {
            keyboard.setShifted(shifted);
            view.invalidate();
        }
    }

    /**
     * Shift (-1) toggles the shift state; a second tap within the double-tap time locks it, and
     * a tap on a locked shift lets go of it. A letter typed while shifted goes out as its capital
     * and turns shift off again, unless it is locked.
     */
    @Override
    public void onCodeInput(int code, int x, int y) {
        KeyboardView keyboardView = (KeyboardView) view;
        Keyboard keyboard = keyboardView.getKeyboard();
        if (keyboard != null) {
            if (code == -1) {
                long now = SystemClock.uptimeMillis();
                if (keyboard.isShiftLocked() || now < shiftLockDeadline) {
                    keyboard.setShiftLocked(!keyboard.isShiftLocked());
                    shiftLockDeadline = 0;
                } else {
                    keyboard.setShifted(!keyboard.isShifted());
                    shiftLockDeadline = now + ViewConfiguration.getDoubleTapTimeout();
                }
                keyboardView.invalidate();
            } else if (keyboard.isShifted() && Character.isLetter(code)) {
                code = Character.toUpperCase(code);
                keyboard.setShifted(false);
                keyboardView.invalidate();
            }
        }
        keyListener.onCodeInput(code, x, y);
    }

    @Override
    public void commitText(String text) {
        keyListener.commitText(text);
    }

    @Override
    protected void update(Object model) {
        view.invalidate();
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage message) {
        if (message.action == ActionMessage.EventType.KEYBOARD_CODE_TEXT && message.data != null) {
            commitText(message.data.toString());
        }
    }
}
