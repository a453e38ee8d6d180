package com.bralerix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * The header of a store page: its title, which opens the page's link.
 */
public class StoreHeaderHolder extends EntryHolder {

    public static StoreHeaderHolder create(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new StoreHeaderHolder(inflater.inflate(R.layout.item_store_header, parent, false));
    }

    public StoreHeaderHolder(View itemView) {
        super(itemView, 0, "header");
    }
}
