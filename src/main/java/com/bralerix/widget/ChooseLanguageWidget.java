package com.bralerix.widget;

import android.content.Context;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;

/**
 * Offers to choose the keyboard's languages, which OK opens the language board for. It is shown
 * once: the input board's check for it stops passing when it shows.
 */
public class ChooseLanguageWidget extends PromptWidget {

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.choose_language_prompt);
    }

    @Override
    protected void onConfirm(Context context) {
        BoardManager.showBoard(PanelType.BOARD_CHOOSE_LANGUAGE);
    }

    @Override
    protected void onShowingChanged(boolean showing) {
        if (showing) {
            PrefUtils.putBoolean(BoardManager.getContext(), "pref_need_show_enable_emoji_prediction_pop", false);
        }
    }
}
