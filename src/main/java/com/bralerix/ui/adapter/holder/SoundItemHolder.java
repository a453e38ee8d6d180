/*
 * Binds a row of key sounds through EntryHolder, using the shared row layout with one cell per
 * item; item taps are reported with the source "card".
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A row of key sounds of a store page.
 */
public class SoundItemHolder extends EntryHolder {

    public static SoundItemHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new SoundItemHolder(inflater.inflate(R.layout.item_entry_row, parent, false));
    }

    public SoundItemHolder(View itemView) {
        super(itemView, R.layout.item_entry_cell, "card");
    }
}
