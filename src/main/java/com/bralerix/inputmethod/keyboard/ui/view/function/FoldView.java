/*
 * Panel that switches between a folded and an unfolded child view. It starts unfolded, and an
 * upward swipe passed to handleSwipe unfolds it again.
 */
package com.bralerix.inputmethod.keyboard.ui.view.function;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class FoldView extends RelativeLayout {
    private View foldView;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private View unfoldView;

    public FoldView(Context context) {
        super(context);
        setUp();
    }

    private void setUp() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View container = layoutInflater.inflate(R.layout.function_float_view, this);
        this.foldView = container.findViewById(R.id.fold_view);
        this.unfoldView = container.findViewById(R.id.unfold_view);
        setFolded(false);
    }

    public void setFolded(boolean folded) {
        // 0 is VISIBLE and 4 is INVISIBLE, so the hidden child keeps its layout space and the two
        // views do not shift.
        this.foldView.setVisibility(folded ? 0 : 4);
        this.unfoldView.setVisibility(folded ? 4 : 0);
    }

    public boolean handleSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            // ACTION_DOWN records the start point; moves are measured from it and it is not
            // updated while the finger moves.
            case 0:
                this.lastX = event.getX();
                this.lastY = event.getY();
                break;
            case 2:
                float dox = event.getX() - this.lastX;
                float doy = event.getY() - this.lastY;
                // Requires mostly vertical movement of more than 10 px upward. For example, a down
                // at y=100 and a move to y=85 with x changing by 3 gives doy = −15, which unfolds
                // the panel and consumes the event.
                if (Math.abs(doy) <= Math.abs(dox) || doy >= -10.0f) {
                    return false;
                }
                setFolded(false);
                return true;
        }
        return false;
    }
}
