package com.bralerix.menu.view.pop.impl;

import android.content.Context;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import java.util.Arrays;
import java.util.List;

/**
 * The keyboard's layout: full width, or one-handed beside an empty side.
 */
public class LayoutPopup extends OptionsPopup {

    @Override
    protected List<String> getOptions(Context context) {
        return Arrays.asList(context.getString(R.string.menu_option_normal),
                context.getString(R.string.menu_layout_one_hand));
    }

    @Override
    protected boolean isSelected(int index) {
        return (index == 1) == KeyboardSettings.isOneHandEnabled();
    }

    @Override
    protected void onOptionClick(Context context, int index) {
        boolean oneHand = index == 1;
        KeyboardSettings.setOneHandEnabled(oneHand);
        KeyboardPanelController controller = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
        if (controller != null) {
            if (oneHand) {
                controller.showOneHandViews();
            } else {
                controller.hideOneHandViews();
            }
            // The keys are laid out again at the new layout's width.
            controller.onStartInput(LatinIME.getInstance().getCurrentInputEditorInfo());
        }
    }
}
