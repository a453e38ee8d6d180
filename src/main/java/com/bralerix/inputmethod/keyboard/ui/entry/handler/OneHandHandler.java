/*
 * Moves a one-hand keyboard to the other side when the blank area beside it is tapped. The click
 * flips the stored one-hand option, then asks the open input board to lay out its one-hand views
 * again. The click listener is set in init through update and removed in destroy, so the view
 * answers taps only while the entry is bound.
 */
package com.bralerix.inputmethod.keyboard.ui.entry.handler;

import android.view.View;

import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.entry.base.BaseEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;

/**
 * The empty side beside a one-hand keyboard. Tapping it moves the keyboard over to that side:
 * option 1 keeps the keyboard on the left, option 2 on the right.
 */
public class OneHandHandler extends BaseEntry implements View.OnClickListener {

    @Override
    public void init(View view, EntryBinder entryBinder) {
        super.init(view, entryBinder);
        // update ignores its model, so null here only sets the click listener once the view is
        // bound.
        update(null);
    }

    @Override
    public void onClick(View v) {
        // Any option other than 1, including 2, goes back through resetOneHandOption.
        if (KeyboardSettings.getOneHandOption() == 1) {
            KeyboardSettings.useOneHandOptionTwo();
        } else {
            KeyboardSettings.resetOneHandOption();
        }
        // When the input board is not open, null comes back and only the setting changes.
        KeyboardPanelController controller = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
        if (controller != null) {
            controller.showOneHandViews();
        }
    }

    @Override
    protected void update(Object model) {
        view.setOnClickListener(this);
    }

    @Override
    protected void destroy() {
        view.setOnClickListener(null);
    }
}
