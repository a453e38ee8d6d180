/*
 * Single-instance panel that shows a ChooseLanguageView, records the time it resumes in
 * KeyboardPanelController.sLastPopTime, and closes its board when back is pressed.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import android.view.View;
import android.view.ViewGroup;

import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.widget.ChooseLanguageView;

public class ChooseLanguagePanel extends Panel {

    @Override
    public View createView(ViewGroup parent) {
        // Each call builds a fresh view and stores it in the inherited field, which isVisible then
        // reads.
        view = new ChooseLanguageView(parent.getContext());
        return view;
    }

    @Override
    public boolean isVisible() {
        // The null check covers the time before createView runs, when visibility is reported as
        // false.
        return view != null && view.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardPanelController.sLastPopTime = System.currentTimeMillis();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes this panel, and the press is reported as consumed.
        BoardManager.closeBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
        return true;
    }
}
