/*
 * Declares a callback that receives a RecyclerView and its scroll state.
 */
package com.bralerix.inputmethod.keyboard.views;

import android.support.v7.widget.RecyclerView;

public interface ScrollStateListener {
    void onScrolled(RecyclerView rv, int scrollState);
}
