package com.bralerix.inputmethod.keyboard.listener;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;

/**
 * Knows which editor the keyboard types into: the keyboard's own edit text while one is attached
 * (the game tool's), else the editor of the app the input method serves.
 */
public class EditTextController {
    private static final EditTextController INSTANCE = new EditTextController();

    private EditText editText;

    private EditTextController() {
    }

    public static EditTextController getInstance() {
        return INSTANCE;
    }

    public void attach(EditText editText) {
        this.editText = editText;
    }

    public void detach() {
        this.editText = null;
    }

    /**
     * Null when no editor is active.
     */
    public EditorInfo getEditorInfo() {
        EditText attached = editText;
        if (attached != null) {
            EditorInfo info = new EditorInfo();
            info.inputType = attached.getInputType();
            info.imeOptions = attached.getImeOptions();
            info.packageName = attached.getContext().getPackageName();
            return info;
        }
        LatinIME ime = LatinIME.getInstance();
        return ime == null ? null : ime.getCurrentInputEditorInfo();
    }
}
