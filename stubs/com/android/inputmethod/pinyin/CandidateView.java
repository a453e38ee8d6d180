/*
 * Stand-in for the Pinyin engine's candidate bar (the Pinyin engine is not part of this tree):
 * the candidates lie side by side in slots of equal width. Without the engine there are none.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {
    private final List<String> candidates = new ArrayList<>();

    public CandidateView(Context context) {
        super(context);
    }

    public int getCandidateWordCount() {
        return candidates.size();
    }

    public String getCandidate(int index) {
        return candidates.get(index);
    }

    public int getCandidateIndexAt(int x, int y) {
        if (candidates.isEmpty() || getWidth() <= 0 || x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
            return -1;
        }
        return x * candidates.size() / getWidth();
    }

    public RectF getCandidateBounds(int index) {
        float slot = (float) getWidth() / Math.max(1, candidates.size());
        return new RectF(index * slot, 0, (index + 1) * slot, getHeight());
    }

    /**
     * Picking a candidate ends the composition.
     */
    public void selectCandidate(int index) {
        if (index >= 0 && index < candidates.size()) {
            PinyinEngine.getInstance().setComposing(false);
        }
    }
}
