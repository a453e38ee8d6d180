package com.bralerix.helper;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;

/**
 * The text last copied to the system clipboard, which the function strip offers to paste. A new
 * copy shows the paste tip and leaves the text pending; pasting it, or closing the tip, ends the
 * offer until the next copy.
 */
public class ClipboardManager implements android.content.ClipboardManager.OnPrimaryClipChangedListener {
    private static ClipboardManager instance;

    private final android.content.ClipboardManager clipboard;
    private String text;
    /** Whether the copied text is still offered on the strip. */
    private boolean offered;

    private ClipboardManager(Context context) {
        clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(this);
    }

    public static synchronized ClipboardManager getInstance() {
        if (instance == null) {
            instance = new ClipboardManager(AppContext.getContext());
        }
        return instance;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        CharSequence copied = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
        if (TextUtils.isEmpty(copied)) {
            return;
        }
        text = copied.toString();
        offered = true;
        FunctionStripView stripView = BoardManager.getFunctionStripView();
        if (stripView != null) {
            stripView.refresh();
        }
    }

    public String getText() {
        return text;
    }

    public boolean isTipVisible() {
        return offered;
    }

    public void setTipVisible(boolean visible) {
        offered = visible;
    }

    public void setPending(boolean pending) {
        offered = pending;
    }
}
