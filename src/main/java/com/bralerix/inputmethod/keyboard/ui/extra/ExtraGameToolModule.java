/*
 * Shows a floating keyboard panel with a handle for moving it, an inline edit box (GameEditText)
 * that mirrors the host field's text, a button that shows or hides that box, and an OK button that
 * hides the input method. onShow sets the panel to the keyboard width and calls enableEditText,
 * which attaches the box to EditTextController, registers this panel as its TextWatcher and
 * requests focus after 200 ms; onHide undoes all of this through disableEditText. Outside
 * selection changes come in through updateSelection, which queues them on the main handler so only
 * the latest range reaches doUpdateSelection. createView must run first, because the other methods
 * use the views it looks up.
 */
package com.bralerix.inputmethod.keyboard.ui.extra;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.helper2.Logger;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.listener.EditTextController;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.widget.GameEditText;

public class ExtraGameToolModule extends Panel implements TextWatcher, View.OnClickListener, View.OnTouchListener {
    private AppCompatImageView moveHandleButton;
    private AppCompatImageView editToggleButton;
    private RelativeLayout editContainer;
    private GameEditText editText;
    private AppCompatTextView okButton;

    /**
     * One reused runnable holding the latest range; because the same instance is always posted,
     * removeCallbacks in updateSelection can drop an earlier pending update.
     */
    private SelectionUpdater mSelectionUpdater;
    /**
     * Created lazily from AppContext.getMainHandler by updateSelection or postClearEditText,
     * whichever runs first.
     */
    private Handler handler;

    /**
     * One-shot guard: when a caller sets it to false, the next doUpdateSelection does nothing and
     * sets it back to true.
     */
    private boolean mCanCallbackSelectionChange = true;
    /**
     * Posted on the edit box with a 200 ms delay by enableEditText and removed by disableEditText,
     * so a hide within that delay cancels the focus request.
     */
    private Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            editText.requestFocus();
        }
    };

    private class SelectionUpdater implements Runnable {
        private int start;
        private int end;

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            doUpdateSelection(start, end);
        }
    }

    /**
     * Runs from the delayed post in postClearEditText; the null check covers a post that fires
     * before createView has set the field.
     */
    private void clearEditText() {
        if (editText != null) {
            editText.refreshText();
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        Context context = BoardManager.getContext();
        // Inflated with no parent, so the container supplies the layout params when it adds the
        // view; onShow and setWidth cast them to RelativeLayout.LayoutParams.
        view = LayoutInflater.from(context).inflate(R.layout.extra_module_layout_game_tool, null, false);
        moveHandleButton = (AppCompatImageView) view.findViewById(R.id.move_handle_btn);
        editToggleButton = (AppCompatImageView) view.findViewById(R.id.edit_toggle_btn);
        editContainer = (RelativeLayout) view.findViewById(R.id.edit_container);
        editText = (GameEditText) view.findViewById(R.id.edit);
        okButton = (AppCompatTextView) view.findViewById(R.id.ok_btn);

        // A touch listener rather than a click listener, so every MotionEvent on the handle
        // reaches InputViewManager.handleFloatTouchEvent.
        moveHandleButton.setOnTouchListener(this);
        editToggleButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        Logger.d("ExtraGameTool onResume");
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Changes the existing params object in place without calling setLayoutParams, so the new
        // width takes effect at the next layout pass.
        layoutParams.width = BoardManager.getKeyboardWidth();
        enableEditText();
    }

    public void setWidth(int width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
    }

    /**
     * Merges quick selection changes: the range is stored in the shared updater, any pending post
     * is removed and a single post is queued. For example, calls with (3,3) and then (5,5) before
     * the handler runs give one doUpdateSelection(5,5).
     */
    public void updateSelection(int start, int end) {
        if (handler == null) {
            handler = AppContext.getMainHandler();
        }
        if (mSelectionUpdater == null) {
            mSelectionUpdater = new SelectionUpdater();
        }
        mSelectionUpdater.setRange(start, end);
        handler.removeCallbacks(mSelectionUpdater);
        handler.post(mSelectionUpdater);
        Logger.d("LatinIME updateSelection, postDelayed, start: " + start + ", end: " + end);
    }

    public void setCanCallbackSelectionChange(boolean canCallbackSelectionChange) {
        this.mCanCallbackSelectionChange = canCallbackSelectionChange;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onHide() {
        super.onHide();
        Logger.d("ExtraGameTool onPause");
        disableEditText();
    }

    /**
     * Copies the host field's surrounding text into the edit box and mirrors its selection there.
     * It returns early without doing anything when the one-shot guard is off.
     */
    public void doUpdateSelection(int start, int end) {
        Logger.d("Latinime doUpdateSelection: start: " + start + " ,end: " + end + ", mCanCallbackSelectionChange: " + mCanCallbackSelectionChange);
        if (mCanCallbackSelectionChange) {
            if (editText != null) {
                // Order the bounds so that currentStart <= currentEnd.
                int currentStart, currentEnd;
                // Puts reversed ranges in order, so (7,2) becomes (2,7) before the bounds checks
                // below.
                if (start > end) {
                    currentStart = end;
                    currentEnd = start;
                    Logger.d("Latinime doUpdateSelection after switch: start: " + currentStart + " ,end: " + currentEnd);
                } else {
                    currentStart = start;
                    currentEnd = end;
                }

                String currentText = InputManager.getInstance().getSurroundingText();
                String kbdEditTextStr = editText.getText().toString();
                Logger.d("doUpdateSelection Out edit getTextAllReal length " + currentText.length());
                Logger.d("doUpdateSelection kbd edit mEditText.getText length " + kbdEditTextStr.length());
                // Text is copied only for a collapsed cursor that lies within the host text; a
                // range selection keeps whatever the box already holds.
                if (currentStart == currentEnd) {
                    if (currentEnd <= currentText.length()) {
                        // The length check is a quick path; a same-length difference such as "abc"
                        // against "abd" still reaches TextUtils.equals and is rewritten.
                        if (currentText.length() != kbdEditTextStr.length() || !TextUtils.equals(currentText, kbdEditTextStr)) {
                            Logger.d("doUpdateSelection setTextNoCallback text length " + currentText.length());
                            editText.setTextNoCallback(currentText);
                        }
                    }
                }
                // Bounds are checked against the host text length, not the box length; for example
                // (2,7) with 5 characters of host text is skipped entirely.
                if (currentStart >= 0 && currentStart <= currentEnd && currentEnd <= currentText.length()) {
                    Logger.d("doUpdateSelection setSelection: start: " + currentStart + " ,end: " + currentEnd);
                    editText.setSelection(currentStart, currentEnd);
                }
            }
        } else {
            // Skip this one update and accept the following ones again.
            mCanCallbackSelectionChange = true;
        }
    }

    /**
     * Forwards to GameEditText's own flag, which is separate from this panel's
     * mCanCallbackSelectionChange.
     */
    public void setEditTextCallbackEnabled(boolean enable) {
        if (editText != null) {
            editText.setCanCallbackSelectionChange(enable);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean isVisible() {
        return view != null && view.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }

    /**
     * Removing before adding keeps exactly one watcher registration and one pending focus task
     * when this is called repeatedly.
     */
    public void enableEditText() {
        Logger.d("enableEditText");
        EditTextController.getInstance().attach(editText);
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
        editText.removeCallbacks(focusTask);
        editText.postDelayed(focusTask, 200);
    }

    /**
     * Cancels the pending focus task as well, so a hide soon after a show does not refocus the box
     * afterwards.
     */
    public void disableEditText() {
        Logger.d("disableEditText");
        EditTextController.getInstance().detach();
        editText.removeCallbacks(focusTask);
        editText.clearFocus();
        editText.removeTextChangedListener(this);
    }

    /**
     * Each call posts a new runnable after 50 ms that is never removed, so several calls each
     * clear the box once.
     */
    public void postClearEditText() {
        if (handler == null) {
            handler = AppContext.getMainHandler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearEditText();
            }
        }, 50);
    }

    @Override
    public void onClick(View view) {
        Logger.d("ExtraGameToolModule onClick");
        int viewId = view.getId();
        switch (viewId) {
            case R.id.ok_btn:
                // Hides the whole input method, not only this panel.
                LatinIME.getInstance().requestHideSelf(0);
                break;
            case R.id.edit_toggle_btn: {
                // The icon follows the state: the up icon while the edit area is hidden, the down
                // icon while it is shown.
                if (editContainer.getVisibility() == View.VISIBLE) {
                    editContainer.setVisibility(View.GONE);
                    editToggleButton.setImageResource(R.drawable.ic_edit_toggle_up);
                } else {
                    editContainer.setVisibility(View.VISIBLE);
                    editToggleButton.setImageResource(R.drawable.ic_edit_toggle_down);
                }
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Whether the event counts as consumed is decided entirely by InputViewManager.
        return InputViewManager.getInstance().handleFloatTouchEvent(view.getContext(), event);
    }
}
