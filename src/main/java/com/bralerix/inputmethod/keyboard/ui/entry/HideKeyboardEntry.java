package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

/**
 * 隐藏键盘
 */

public class HideKeyboardEntry extends ModelEntry {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Does nothing when there is no IME instance; otherwise it asks the system to hide it,
            // as an input method may not call hideSoftInput on itself.
            if(LatinIME.getInstance() != null){
                LatinIME.getInstance().requestHideSelf(0);
            }
        }
    };

    @Override
    public void updateModel(EntryModel model) {
        viewHelper.setClickListener(clickListener);
    }
}
