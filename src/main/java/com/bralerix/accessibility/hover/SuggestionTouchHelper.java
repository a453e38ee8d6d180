/*
 * Exposes the suggestion strip's words as virtual accessibility nodes for touch exploration.
 * Virtual id n stands for suggestion n and for view item 2n: hit testing halves the item index,
 * the visible list steps through even item indexes, and node filling and clicks double the id
 * back. Hover events go to the base dispatch, so a hover exit doesn't click the focused
 * suggestion. The log method has an empty body, so its messages are discarded.
 */
package com.bralerix.accessibility.hover;

import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.MotionEvent;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.widget.SuggestionView;

import java.util.List;

public class SuggestionTouchHelper extends TouchExploreHelper<SuggestionView> {
    private static final String TAG = SuggestionTouchHelper.class.getSimpleName();

    public SuggestionTouchHelper(SuggestionView host) {
        super(host);
    }

    @Override
    protected int getVirtualViewAt(float x,
                                 float y) {
        // Integer division maps item indexes 4 and 5 both to id 2; a point on no item (-1) maps
        // to no id.
        int index = hostView.getItemIndexAt((int) x, (int) y);
        return index < 0 ? INVALID_ID : index / 2;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        int lastVisibleItemIndex = hostView.getLastVisibleItemIndex();
        log("last visible virtual item index " + lastVisibleItemIndex);
        // With a last visible index of 5 the loop visits 0, 2 and 4 and lists ids 0, 1 and 2; with
        // -1 it lists none.
        for (int i = 0; i <= lastVisibleItemIndex; i += 2) {
            virtualViewIds.add(i / 2);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        log("onPopulate node for virtual view " + virtualViewId);

        SuggestionView suggestionView = hostView;
        List suggestions = suggestionView.getSuggestions();
        // An id outside the current suggestion list gets the description "unknown" and no text or
        // bounds.
        if (virtualViewId >= 0 && virtualViewId < suggestions.size()) {
            node.setText((CharSequence) suggestions.get(virtualViewId));
            String description = hostView.getContext().getString(
                    R.string.key_suggestion_word_tb, suggestions.get(virtualViewId));
            node.setContentDescription(description);
            // The bounds come from item 2n, the same item that a click on id n acts on.
            node.setBoundsInParent(hostView.getItem(virtualViewId * 2)
                    .getBounds());
        } else {
            node.setContentDescription("unknown");
        }
    }

    void log(String msg) {
    }


    @Override
    boolean onVirtualItemClicked(int virtualId) {
        log("on item clicked " + virtualId);
        hostView.performItemClick(hostView.getItem(virtualId * 2));
        return true;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // A click performs the item click, and any other action is reported as handled without
        // doing anything.
        return action != AccessibilityNodeInfoCompat.ACTION_CLICK || onVirtualItemClicked(virtualViewId);
    }

    @Override
    public boolean handleHoverEvent(MotionEvent event) {
        // Calls the base dispatch directly, skipping the parent version that clicks the focused
        // item on hover exit.
        return super.dispatchHoverEvent(event);
    }
}
