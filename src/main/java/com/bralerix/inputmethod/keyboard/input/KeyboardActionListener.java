package com.bralerix.inputmethod.keyboard.input;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;

/**
 * Receives what InputLogic reports to the keyboard's views: new suggestions, the add-to-dictionary
 * hint, candidate paging, input starts and resets, shift state and editor actions. Registered
 * through InputManager.setUpdateListener and held weakly. A listener overrides the reports it
 * shows; the others are ignored.
 */
public class KeyboardActionListener {

    public void onSuggestionsUpdated(SuggestedWords suggestions, boolean isCorrection) {
    }

    public void showAddToDictionaryHint(String word) {
    }

    /**
     * Returns true when this listener handled the candidate page change (1 next, -1 previous), which
     * stops it from reaching the other listeners.
     */
    public boolean onCandidateResize(int direction) {
        return false;
    }

    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
    }

    public void onUpdateShiftState(int autoCapsMode, int recapitalizeMode) {
    }

    public void onInputReset() {
    }

    public void onEditorAction() {
    }
}
