package com.android.inputmethod.latin;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;

import com.android.inputmethod.core.engine.SessionInfo;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.listener.InputLifecycleListener;
import com.bralerix.inputmethod.keyboard.listener.ReceiverManager;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.listener.KeyboardEventListener;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.modularization.Font;
import com.bralerix.report.CoreManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The input method service. It builds the input core (InputManager with its connection, composer,
 * engine and InputLogic), the keyboard services and the broadcast receivers, and hands each
 * lifecycle call of the IME to them and to the listeners registered with addListener.
 */
public class LatinIME extends InputMethodService {
    private static LatinIME sInstance;

    private final List<KeyboardEventListener> listeners = new CopyOnWriteArrayList<>();
    private final ReceiverManager receiverManager = new ReceiverManager();
    private InputMethod inputMethod;

    /**
     * The running service, or null before onCreate and after onDestroy.
     */
    public static LatinIME getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppContext.init(this);
        // Settings first: the engine, InputLogic and the emoji table read them.
        ServiceLocator.getInstance().addService(ServiceType.SERVICE_SETTING);
        ServiceLocator.getInstance().addService(ServiceType.SERVICE_EMOJI);
        // On this thread, whose looper runs its delayed checks; it hears each input start.
        ServiceLocator.getInstance().addService(ServiceType.SERVICE_SMART_REPLY);
        ((EmojiPanel) ServiceLocator.getService(ServiceType.SERVICE_EMOJI)).reload();
        // The font the user chose comes back with the keyboard.
        if (Font.isSupport()) {
            Font.getInstance().initFontType(this);
        }
        InputManager.getInstance().initialize(this);
        InputViewManager.getInstance().initPipModule(this);
        receiverManager.registerReceivers(this);
        addListener(new InputLifecycleListener());
        for (KeyboardEventListener listener : listeners) {
            listener.onCreate(this);
        }
        // In the builds with the GDPR flow, the keyboard's start asks for its config when due.
        GdprManager.getInstance().requestGdprConfigIfNeeded(this);
    }

    /**
     * Listeners get every later lifecycle call, in the order they were added. Adding one twice
     * has no effect.
     */
    public void addListener(KeyboardEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(KeyboardEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The interface the system drives this input method through, kept when it is created; null
     * until then.
     */
    public InputMethod getInputMethod() {
        return inputMethod;
    }

    @Override
    public AbstractInputMethodImpl onCreateInputMethodInterface() {
        AbstractInputMethodImpl impl = super.onCreateInputMethodInterface();
        inputMethod = impl;
        return impl;
    }

    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();
        for (KeyboardEventListener listener : listeners) {
            listener.onInitializeInterface();
        }
    }

    @Override
    public void onBindInput() {
        super.onBindInput();
        for (KeyboardEventListener listener : listeners) {
            listener.onBindInput();
        }
    }

    @Override
    public void onUnbindInput() {
        super.onUnbindInput();
        for (KeyboardEventListener listener : listeners) {
            listener.onUnbindInput();
        }
    }

    /**
     * A new editor: the settings that depend on it are dropped, so they are read again for this
     * editor, the input state starts over and the dictionaries are those of the current language.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING)).reset();
        if (attribute != null) {
            InputManager.getInstance().setCursorPosition(attribute.initialSelStart, attribute.initialSelEnd);
        }
        InputManager.getInstance().reset();
        useCurrentLanguage(attribute);
        InputViewManager.getInstance().onStartInput(attribute, restarting);
        for (KeyboardEventListener listener : listeners) {
            listener.onStartInput(attribute, restarting);
        }
    }

    private void useCurrentLanguage(EditorInfo attribute) {
        InputManager.getInstance().setLanguage(LocaleManager.getInstance().getCurrentLocale(),
                new SessionInfo(attribute == null ? null : attribute.packageName,
                        attribute == null ? 0 : attribute.inputType));
        // Usage events carry the language typed in.
        EventTracker.getInstance().setLanguage(String.valueOf(LocaleManager.getInstance().getCurrentLocale()));
    }

    /**
     * The keyboard's language key made another language current: the engines, the listeners and
     * the input board take it as at an input start, on the same editor, whose text and cursor stay.
     */
    public void onLanguageSwitched() {
        EditorInfo info = getCurrentInputEditorInfo();
        useCurrentLanguage(info);
        for (KeyboardEventListener listener : listeners) {
            listener.onStartInput(info, true);
        }
        KeyboardPanelController inputBoard = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
        if (inputBoard != null) {
            inputBoard.onStartInput(info);
        }
    }

    /**
     * The keyboard, its strip and boards, built through BoardManager.
     */
    @Override
    public View onCreateInputView() {
        return BoardManager.createInputView(this);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        CoreManager.getInstance().incrementShowKeyboardCount();
        if (restarting) {
            InputManager.getInstance().onStartInputRestart();
        } else {
            InputManager.getInstance().onStartInputView();
        }
        KeyboardPanelController inputBoard = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
        if (inputBoard != null) {
            inputBoard.onStartInput(info);
        }
        InputViewManager.getInstance().onStartInputView(info, restarting);
        for (KeyboardEventListener listener : listeners) {
            listener.onStartInputView(info, restarting);
        }
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        for (KeyboardEventListener listener : listeners) {
            listener.onSetInputView(view);
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart,
                candidatesEnd);
        InputManager.getInstance().setCursorMoved(newSelStart, newSelEnd);
        // The game tool's own edit field follows the editor's text and selection.
        ExtraGameToolModule gameTool = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
        if (gameTool != null) {
            gameTool.updateSelection(newSelStart, newSelEnd);
        }
        for (KeyboardEventListener listener : listeners) {
            listener.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        for (KeyboardEventListener listener : listeners) {
            listener.onFinishInputView(finishingInput);
        }
    }

    /**
     * The phone or mail text of the field is learned, then the learned words are written out.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        InputManager.getInstance().onFinishInput();
        InputManager.getInstance().flushIfNeeded();
        for (KeyboardEventListener listener : listeners) {
            listener.onFinishInput();
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        BoardManager.onResume();
        for (KeyboardEventListener listener : listeners) {
            listener.onWindowShown();
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        BoardManager.onPause();
        // The screen for trying a theme or font closes with the keyboard.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getPackageName() + ".KEYBOARD_HIDDEN"));
        for (KeyboardEventListener listener : listeners) {
            listener.onWindowHidden();
        }
    }

    /**
     * Back closes the keyboard's open pop-up or board first, if one takes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isInputViewShown() && BoardManager.onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (KeyboardEventListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (KeyboardEventListener listener : listeners) {
            listener.onLowMemory();
        }
    }

    /**
     * The screen went off: what was learned so far is written out, in case the process is ended
     * while the device sleeps.
     */
    public void onScreenOff() {
        InputManager.getInstance().flushIfNeeded();
    }

    /**
     * The user unlocked the device: settings changed meanwhile are read again on their next use.
     */
    public void onUserPresent() {
        ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING)).reset();
    }

    @Override
    public void onDestroy() {
        for (KeyboardEventListener listener : listeners) {
            listener.onDestroy();
        }
        receiverManager.unregisterReceivers();
        InputManager.getInstance().releaseResources();
        InputManager.getInstance().onDestroy();
        sInstance = null;
        super.onDestroy();
    }
}
