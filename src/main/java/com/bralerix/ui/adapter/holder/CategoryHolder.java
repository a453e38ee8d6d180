/*
 * Binds the categories row of a store page through EntryHolder: the shared row layout with one
 * chip cell per item, and item taps reported with the source "category".
 */
package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The categories row of a store page: one chip per category.
 */
public class CategoryHolder extends EntryHolder {

    public static CategoryHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new CategoryHolder(inflater.inflate(R.layout.item_entry_row, parent, false));
    }

    public CategoryHolder(View itemView) {
        super(itemView, R.layout.item_entry_chip, "category");
    }
}
