/*
 * Keeps an edit field in step with the text field the keyboard is connected to: it copies that
 * field's editor settings, text and selection in, and pushes local selection changes back out
 * through InputManager. canCallbackSelectionChange is the shared switch. Each programmatic text or
 * selection change clears it, the next onSelectionChanged only sets it back to true, and only a
 * change made while it is true is forwarded. Cut and paste menu actions are also passed on to the
 * connected field.
 */
package com.bralerix.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.helper2.Logger;

public class GameEditText extends AppCompatEditText {
    /**
     * True means the next selection change came from the user and should be forwarded.
     */
    private boolean canCallbackSelectionChange = true;
    private EditorInfo editorInfo;

    public GameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    private void initialize() {
    }

    private void pasteText() {
        // Forwards the menu id received in onTextContextMenuItem to the connected field; nothing
        // happens without a connection.
        InputConnection ic = this.getCurrentIC();
        if(ic != null) {
            ic.performContextMenuAction(16908322);
        }

    }

    private void copyText() {
    }

    private void cutText() {
        // Same forwarding as pasteText, for the cut id.
        InputConnection ic = this.getCurrentIC();
        if(ic != null) {
            ic.performContextMenuAction(16908320);
        }

    }

    private InputConnection getCurrentIC() {
        // Reads the connection from the LatinIME singleton on every call.
        return LatinIME.getInstance().getCurrentInputConnection();
    }

    public void refreshText() {
        String text = InputManager.getInstance().getSurroundingText();
        // Loads the text without letting the resulting selection change be forwarded, then mirrors
        // the selection.
        this.setTextNoCallback(text);
        this.updateSelection();
    }

    public void updateSelection() {
        // With no selection in the connected field, the caret goes to the length of the text
        // before the cursor; with any selection, the whole local text is selected. Both calls go
        // through the setSelection overrides, which clear the flag only when the selection
        // actually changes.
        CharSequence selectedText = InputManager.getInstance().getConnectionWrapper().getSelectedText(0);
        if(TextUtils.isEmpty(selectedText)) {
            this.setSelection(InputManager.getInstance().getLongTextBeforeCursor().length());
        } else {
            this.setSelection(0, InputManager.getInstance().getSurroundingText().length());
        }

    }

    public boolean checkInputConnectionProxy(View view) {
        return super.checkInputConnectionProxy(view);
    }

    public EditorInfo getEditInfo() {
        return this.editorInfo;
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Settings come from the keyboard's current editor info rather than outAttrs, so this
        // field takes on the hint, action and input type of the connected field.
        this.editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        this.setHint(this.editorInfo.hintText);
        this.setImeOptions(this.editorInfo.imeOptions);
        this.setImeActionLabel(this.editorInfo.actionLabel, this.editorInfo.actionId);
        // Cleared before setInputType so any selection change it causes is not forwarded.
        this.canCallbackSelectionChange = false;
        this.setInputType(this.editorInfo.inputType);
        String si = InputManager.getInstance().getSurroundingText();
        this.setTextNoCallback(si);
        this.updateSelection();
        Logger.d("onCreateInputConnection");
        return super.onCreateInputConnection(outAttrs);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Logger.d("GameEditText onSelectionChanged: selStart: " + selStart + " ,selEnd: " + selEnd + ", mCanCallbackSelectionChange: " + this.canCallbackSelectionChange);
        // Only selections made by the user reach this branch.
        if(this.canCallbackSelectionChange) {
            ExtraGameToolModule toolModule = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
            if(toolModule == null) {
                return;
            }

            Logger.d("onSelectionChanged Out edit getTextAllReal length " + InputManager.getInstance().getSurroundingText().length());
            Logger.d("onSelectionChanged kbd edit getText length " + this.getText().length());
            // The range must fit the connected field's text. The tool module is told not to
            // forward its next selection change, then the selection is set on the connected field
            // and onFinishInput is called.
            if(selStart >= 0 && selStart <= selEnd && selEnd <= InputManager.getInstance().getSurroundingText().length()) {
                toolModule.setCanCallbackSelectionChange(false);
                InputManager.getInstance().getConnectionWrapper().setSelection(selStart, selEnd);
                InputManager.getInstance().onFinishInput();
            }
        } else {
            // A programmatic change: re-arm the flag for the next user change.
            this.canCallbackSelectionChange = true;
            Logger.d("onSelectionChanged mCanCallbackSelectionChange = true;");
        }

    }

    public boolean onTextContextMenuItem(int id) {
        switch(id) {
            case 16908320:
                this.cutText();
                break;
            case 16908321:
                this.copyText();
                break;
            case 16908322:
                this.pasteText();
        }

        // The superclass still handles every id after forwarding, so the local field acts on it
        // too.
        return super.onTextContextMenuItem(id);
    }

    public void setCanCallbackSelectionChange(boolean canCallbackSelectionChange) {
        this.canCallbackSelectionChange = canCallbackSelectionChange;
    }

    public void setCustomInsertionActionModeCallback(ActionMode.Callback actionModeCallback) {
        super.setCustomInsertionActionModeCallback(actionModeCallback);
        Logger.d("setCustomInsertionActionModeCallback: " + actionModeCallback);
    }

    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        super.setCustomSelectionActionModeCallback(actionModeCallback);
        Logger.d("setCustomSelectionActionModeCallback: " + actionModeCallback);
    }

    public void setSelection(int index) {
        int length = this.getText().length();
        // Applied only for an index within 0..length that differs from the current selection;
        // otherwise the flag is left unchanged. Example: with text length 5 and caret at 2, index
        // 5 applies and index 6 is ignored.
        if(index >= 0 && index <= length && (index != this.getSelectionStart() || index != this.getSelectionEnd())) {
            this.canCallbackSelectionChange = false;
            Logger.d("setSelection mCanCallbackSelectionChange = false;");
            super.setSelection(index);
        }

    }

    public void setSelection(int start, int stop) {
        int length = this.getText().length();
        // Same rule for a range: start at least 0, stop at most the length, and not equal to the
        // current selection.
        if(start >= 0 && stop <= length && (start != this.getSelectionStart() || stop != this.getSelectionEnd())) {
            this.canCallbackSelectionChange = false;
            Logger.d("setSelection mCanCallbackSelectionChange = false;");
            super.setSelection(start, stop);
        }

    }

    public void setTextNoCallback(String text) {
        Logger.d("setTextNoCallback length " + (text == null ? 0 : text.length()));
        // Cleared before setText so any selection change it causes is not forwarded.
        this.canCallbackSelectionChange = false;
        Logger.d("setTextNoCallback mCanCallbackSelectionChange = false;");
        this.setText(text);
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        Logger.d("startActionMode");
        return super.startActionMode(callback);
    }
}
