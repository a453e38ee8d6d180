/*
 * Gives all fifteen callbacks of KeyboardEventListener an empty body, so any call a subclass
 * leaves alone returns at once with no effect. A method added to the interface needs a matching
 * empty one here, or every subclass must then implement it. The class is abstract though it
 * declares no abstract method, so it is used only through a subclass.
 */
package com.bralerix.inputmethod.keyboard.ui.listener;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * A KeyboardEventListener that ignores every lifecycle call; a part registered with
 * LatinIME.addListener extends it and overrides the calls it follows.
 */
public abstract class KeyboardLifecycleListener implements KeyboardEventListener {
    /**
     * An override needs no super call, since each body here does nothing.
     */
    @Override
    public void onBindInput() {
    }

    @Override
    public void onUnbindInput() {
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean isRestarting) {
    }

    @Override
    public void onFinishInput() {
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean isRestarting) {
    }

    @Override
    public void onSetInputView(View inputView) {
    }

    @Override
    public void onFinishInputView(boolean isFinish) {
    }

    @Override
    public void onWindowShown() {
    }

    /**
     * A subclass that tracks the cursor or composing text must override this, as selection changes
     * are dropped here.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWindowHidden() {
    }

    @Override
    public void onInitializeInterface() {
    }

    @Override
    public void onLowMemory() {
    }
}
