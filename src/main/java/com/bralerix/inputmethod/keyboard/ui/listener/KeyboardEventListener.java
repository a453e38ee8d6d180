/*
 * Most methods bear the names of InputMethodService callbacks and take the same arguments, so a
 * listener can follow the service's lifecycle without subclassing it.
 */
package com.bralerix.inputmethod.keyboard.ui.listener;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * The input method's lifecycle, as LatinIME hands it to the parts registered with
 * LatinIME.addListener.
 */
public interface KeyboardEventListener {

    void onBindInput();

    void onUnbindInput();

    void onCreate(Context context);

    /**
     * isRestarting is true when input restarts on the same editor, for instance after its text
     * changed.
     */
    void onStartInput(EditorInfo editorInfo, boolean isRestarting);

    void onFinishInput();

    void onStartInputView(EditorInfo editorInfo, boolean isRestarting);

    void onSetInputView(View inputView);

    void onFinishInputView(boolean isFinish);

    void onWindowShown();

    /**
     * The old and new selection bounds, then the composing region, whose bounds are -1 when there
     * is no composing text.
     */
    void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onWindowHidden();

    void onInitializeInterface();

    void onLowMemory();
}
