package com.android.inputmethod.latin.analysis;

import android.os.SystemClock;

import com.bralerix.helper2.Logger;

/**
 * Measures how long the keyboard menu takes to show: recordMenuShow marks the opening, and the
 * next onKeyboardDrawn logs the time since then. reset drops a pending mark.
 */
public class AnalysisEngine {
    private static final AnalysisEngine instance = new AnalysisEngine();

    /**
     * 0 while no opening waits for its draw.
     */
    private long menuShowTime;

    public static AnalysisEngine getInstance() {
        return instance;
    }

    public synchronized void recordMenuShow() {
        menuShowTime = SystemClock.uptimeMillis();
    }

    public synchronized void reset() {
        menuShowTime = 0;
    }

    public synchronized void onKeyboardDrawn() {
        if (menuShowTime != 0) {
            Logger.log("AnalysisEngine", "menu drawn " + (SystemClock.uptimeMillis() - menuShowTime) + " ms after opening");
            menuShowTime = 0;
        }
    }
}
