/*
 * Drives a button that toggles the more-suggestions board and is shown only while a bus message
 * reports extra suggestions. updateModel attaches the click, hides the button and registers for
 * messages, and destroy unregisters.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.MoreSuggestionsBoard;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多词语
 */

public class MoreSuggestionEntry extends ModelEntry {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the board when it exists and is visible, and opens it otherwise.
            MoreSuggestionsBoard board = (MoreSuggestionsBoard) BoardManager.getBoard(PanelType.BOARD_MORE_SUGGESTION);
            if (board != null && board.isVisible()) {
                BoardManager.closeBoard(PanelType.BOARD_MORE_SUGGESTION);
            } else {
                BoardManager.showBoard(PanelType.BOARD_MORE_SUGGESTION);
            }
        }
    };

    @Override
    public void updateModel(EntryModel model) {
        viewHelper.setClickListener(clickListener);
        // Stays hidden until a message reports true.
        viewHelper.hide();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage msg) {
        // Messages without data are skipped, so the unboxing below never meets null. True shows
        // the button and false hides it.
        if (msg.action == ActionMessage.EventType.FUNCTION_SHOW_MORE_SUGGESTIONS
                && msg.data != null) {

            boolean hasMoreSuggestions = (Boolean) msg.data;
            if (hasMoreSuggestions) {
                viewHelper.show();
            } else {
                viewHelper.hide();
            }
        }
    }
}
