/*
 * Exposes each candidate word of a CandidateView as a virtual accessibility node, so touch
 * exploration can focus, describe and select words one at a time. Virtual ids are plain candidate
 * indexes: hit testing, the visible list, node filling and clicks all hand the same index straight
 * to the host view. Hover events go to the base explore-by-touch dispatch, so a hover exit doesn't
 * select the focused word.
 */
package com.bralerix.accessibility.hover;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.MotionEvent;

import com.android.inputmethod.pinyin.CandidateView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.List;

public class CandidateTouchHelper extends TouchExploreHelper<CandidateView> {
    /**
     * Reused for every node so that filling nodes allocates no rect; the float bounds are
     * truncated to whole pixels on each fill.
     */
    private Rect candidateBounds = new Rect();

    public CandidateTouchHelper(CandidateView host) {
        super(host);
    }

    @Override
    protected int getVirtualViewAt(float x,
                                 float y) {
        return hostView.getCandidateIndexAt((int) x, (int) y);
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        String word = hostView.getCandidate(virtualViewId);
        node.setText(word);
        String description = hostView.getContext().getString(
                R.string.key_suggestion_word_tb, word);
        node.setContentDescription(description);
        RectF rect = hostView.getCandidateBounds(virtualViewId);
        candidateBounds.set((int) rect.left, (int) rect.top, (int) rect.right,
                (int) rect.bottom);
        node.setBoundsInParent(candidateBounds);
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        int wordCount = hostView.getCandidateWordCount();
        // Ids run from 0 to count-1, so 3 words give ids 0, 1 and 2, and a count of 0 lists none.
        for (int i = 0; i < wordCount; i++) {
            virtualViewIds.add(i);
        }
    }

    @Override
    boolean onVirtualItemClicked(int virtualId) {
        hostView.selectCandidate(virtualId);
        return true;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // A click selects the candidate, and any other action is reported as handled without doing
        // anything.
        return action != AccessibilityNodeInfoCompat.ACTION_CLICK || onVirtualItemClicked(virtualViewId);
    }

    @Override
    public boolean handleHoverEvent(MotionEvent event) {
        // Calls the base dispatch directly, skipping the TouchExploreHelper version that clicks
        // the focused item on hover exit.
        return super.dispatchHoverEvent(event);
    }
}
