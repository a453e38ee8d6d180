package com.bralerix.menu.view.pop.impl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.LatinIME;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts on the clipboard; a tap types one into the field being edited.
 */
public class ClipboardPopup extends OptionsPopup {
    private final List<String> clips = new ArrayList<>();

    @Override
    protected List<String> getOptions(Context context) {
        clips.clear();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            CharSequence text = clip.getItemAt(i).coerceToText(context);
            if (text != null && text.length() > 0) {
                clips.add(text.toString());
            }
        }
        if (clips.isEmpty()) {
            List<String> empty = new ArrayList<>();
            empty.add(context.getString(R.string.menu_clipboard_empty));
            return empty;
        }
        return clips;
    }

    @Override
    protected boolean isSelected(int index) {
        return false;
    }

    @Override
    protected void onOptionClick(Context context, int index) {
        LatinIME ime = LatinIME.getInstance();
        InputConnection ic = ime != null ? ime.getCurrentInputConnection() : null;
        if (ic != null && index < clips.size()) {
            ic.commitText(clips.get(index), 1);
        }
    }
}
