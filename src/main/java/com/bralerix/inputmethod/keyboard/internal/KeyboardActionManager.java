package com.bralerix.inputmethod.keyboard.internal;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.Keyboard;
import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.KeyboardSetup;
import com.bralerix.inputmethod.keyboard.input.InputEvent;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.entry.handler.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.subtype.LanguageSwitchManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Puts the current setup's keyboard on the keyboard view and hands the keys the handler passes on
 * to InputManager. It is the handler's key listener until another one is set.
 */
public class KeyboardActionManager implements KeyboardActionListener {
    private final KeyboardActionHandler handler;
    /**
     * Shifts the keyboard where the editor wants a capital letter. Kept in a field, since
     * InputManager holds its listeners weakly.
     */
    private final com.bralerix.inputmethod.keyboard.input.KeyboardActionListener shiftListener =
            new com.bralerix.inputmethod.keyboard.input.KeyboardActionListener() {
                @Override
                public void onUpdateShiftState(int autoCapsMode, int recapitalizeMode) {
                    handler.setShifted(autoCapsMode != 0);
                }
            };

    public KeyboardActionManager(KeyboardActionHandler handler) {
        this.handler = handler;
        handler.setKeyListener(this);
        InputManager.getInstance().setUpdateListener(shiftListener);
    }

    /**
     * A new editor: the keyboard starts unshifted, and the views that wait for the keyboard's
     * start hear of it.
     */
    public void start() {
        handler.clearState();
        refreshKeyboard();
        EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_START));
    }

    /**
     * Shows the current setup's keyboard again, laid out anew after KeyboardSetup.reset. Does
     * nothing before the first setup is built.
     */
    public void refreshKeyboard() {
        KeyboardSetup setup = KeyboardSetup.getCurrent();
        if (setup == null) {
            return;
        }
        Keyboard keyboard = setup.getKeyboard();
        handler.setKeyboard(keyboard);
        InputManager.getInstance().setKeyboard(keyboard);
    }

    /**
     * Negative codes are functional keys (-5 delete, -1 shift, -11 the emoji board, -3 the mode
     * key between letters and symbols, -15 the next language); the others are characters, such as
     * 32 for space and 10 for enter.
     */
    @Override
    public void onCodeInput(int code, int x, int y) {
        if (code == -11) {
            BoardManager.showBoard(PanelType.BOARD_EMOJI);
            return;
        }
        if (code == -3) {
            KeyboardSetup.getCurrent().switchSymbols();
            refreshKeyboard();
            return;
        }
        if (code == -15) {
            switchToNextLanguage();
            return;
        }
        InputEvent event = code < 0
                ? InputEvent.obtain(-1, code, null, x, y, 0)
                : InputEvent.obtain(code, 0, null, x, y, 0);
        InputManager.getInstance().handleInputEvent(event);
    }

    /**
     * The enabled language after the current one (the first after the last) becomes current, and
     * the input method follows it.
     */
    private void switchToNextLanguage() {
        LanguageDataManager languages = LanguageDataManager.getInstance();
        List<InputSubtype> enabled = languages.getEnabledLanguages();
        int next = (enabled.indexOf(languages.getCurrentSubtype()) + 1) % enabled.size();
        LanguageSwitchManager.getInstance().switchSubtype(enabled.get(next));
        LatinIME.getInstance().onLanguageSwitched();
    }

    @Override
    public void commitText(String text) {
        InputManager.getInstance().commitText(text, false);
    }
}
