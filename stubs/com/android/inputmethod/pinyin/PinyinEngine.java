/*
 * Stand-in for the Pinyin (and Zhuyin) input engine, which is not part of this tree and would
 * outgrow its callers: they drive its lifecycle and hand it the reading to compose with, so it
 * keeps that state and the composing view.
 */
package com.android.inputmethod.pinyin;

import android.view.View;

public class PinyinEngine {
    private static final PinyinEngine sInstance = new PinyinEngine();

    private boolean composing;
    private boolean predicting;
    private View inputView;
    private ComposingView composingView;

    public static PinyinEngine getInstance() {
        return sInstance;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
        if (!composing && composingView != null) {
            composingView.setText("");
        }
    }

    /**
     * Composes with this reading, syllables each ended by an apostrophe ("ni3'hao3'"), as the
     * Zhuyin front gives it; the composing view shows the syllables. An empty one ends composing.
     */
    public void compose(String reading) {
        setComposing(reading != null && !reading.isEmpty());
        if (composing && composingView != null) {
            composingView.setText(reading.substring(0, reading.length() - 1));
            composingView.setVisibility(View.VISIBLE);
        }
    }

    public void setPredicting(boolean predicting) {
        this.predicting = predicting;
    }

    public void reset() {
        setComposing(false);
        setPredicting(false);
    }

    /**
     * Resets, and hides the composing view unless it is to stay shown.
     */
    public void reset(boolean keepComposingView) {
        reset();
        if (!keepComposingView && composingView != null) {
            composingView.setVisibility(View.GONE);
        }
    }

    public void onLanguageChanged() {
        reset(false);
    }

    public void onStartInput() {
        reset();
    }

    public void onWindowShown() {
        if (composingView != null && composing) {
            composingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The composing view belongs to the input view it is set with.
     */
    public void setInputView(View view) {
        if (view != inputView) {
            inputView = view;
            composingView = view == null ? null : new ComposingView(view.getContext());
        }
    }

    public ComposingView getComposingView() {
        return composingView;
    }
}
