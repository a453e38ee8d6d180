package com.bralerix.inputmethod.keyboard.ui.base;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.helper2.Logger;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettingsApi;
import com.bralerix.inputmethod.keyboard.ui.listener.KeyboardEventListener;
import com.bralerix.inputmethod.keyboard.ui.listener.KeyboardLifecycleListener;

/**
 * Base of a keyboard service that follows the editors the keyboard serves. The service locator
 * sets it up: init prepares it, loadSettings makes it follow the input method, which then tells it
 * when input starts in an editor and when it finishes there, and releases it when the input method
 * ends.
 */
public abstract class BasePanel implements KeyboardSettingsApi {

    private final KeyboardEventListener inputListener = new KeyboardLifecycleListener() {
        @Override
        public void onStartInput(EditorInfo editorInfo, boolean isRestarting) {
            BasePanel.this.onStartInput(editorInfo, isRestarting);
        }

        @Override
        public void onFinishInput() {
            onFinish();
        }

        @Override
        public void onDestroy() {
            LatinIME ime = LatinIME.getInstance();
            if (ime != null) {
                ime.removeListener(this);
            }
            onRelease();
        }
    };

    @Override
    public void init() {
        onPrepare();
    }

    /**
     * From now on the running input method hands this service its input starts and finishes.
     */
    @Override
    public void loadSettings() {
        LatinIME ime = LatinIME.getInstance();
        if (ime != null) {
            ime.addListener(inputListener);
        }
    }

    public abstract void onPrepare();

    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        Logger.d(getClass().getSimpleName() + " onStartInput, package: "
                + (editorInfo != null ? editorInfo.packageName : null) + ", restarting: " + restarting);
    }

    public void onFinish() {
        Logger.d(getClass().getSimpleName() + " onFinish");
    }

    public abstract void onRelease();
}
