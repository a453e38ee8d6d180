package com.bralerix.ui;

import android.view.View;

/**
 * Taps on a row of the online emoji list: its action button and its preview.
 */
public interface OnEmojiItemClickListener {
    void onActionClick(View view, int position);

    void onPreviewClick(View view, int position);
}
