/*
 * Opens the theme category screen from a menu button and clears the button's pressed state when
 * the menu is refreshed. updateModel binds the click listener and registers for EventBus messages,
 * and destroy undoes that registration.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.content.Intent;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.ui.CategoryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeEntry extends ModelEntry {

    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard window and menu board are closed first; the category screen is then
            // launched at index 0 with the theme title. NEW_TASK is needed because the launch
            // comes from the input method service.
            LatinIME.getInstance().hideWindow();
            BoardManager.closeBoard(PanelType.BOARD_MENU);
            Intent intent = CategoryActivity.createIntent(v.getContext(),
                    0, v.getContext().getString(R.string.title_theme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LatinIME.getInstance().startActivity(intent);
        }
    };

    @Override
    public void updateModel(EntryModel model) {
        viewHelper.setClickListener(themeClickListener);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage actionMessage) {
        if (actionMessage.action == ActionMessage.EventType.FUNCTION_REFRESH_MENU_BUTTON) {
            // Clears the pressed state so the button is drawn unpressed after the menu is
            // refreshed.
            viewHelper.getView().setPressed(false);
        }
    }

}
