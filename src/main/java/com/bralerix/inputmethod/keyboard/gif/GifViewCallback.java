package com.bralerix.inputmethod.keyboard.gif;

/**
 * Progress of one GIF cell while its GIF is fetched and committed.
 */
public interface GifViewCallback {
    void showLoading();

    void hideLoading();

    /**
     * The GIF was handed on to the editor, or failed to load.
     */
    void onLoadFinished();
}
