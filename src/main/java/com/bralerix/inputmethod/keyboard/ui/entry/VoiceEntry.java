/*
 * Shows a button that switches the keyboard to voice input, visible only while VoiceInputSupport
 * reports voice input as available. updateModel binds the click, sets the initial visibility and
 * registers for EventBus messages, and destroy unregisters. Each KEYBOARD_REFRESH event repeats
 * the availability check, so the button appears or disappears without the entry being rebuilt.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.LocaleManager;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.voice.VoiceInputSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceEntry extends ModelEntry {

    private View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LocaleManager.getInstance().switchToVoiceInput(LatinIME.getInstance());
        }
    };

    /**
     * GONE rather than INVISIBLE, so an unavailable button takes no space in its layout.
     */
    private void updateVisibility() {
        if (VoiceInputSupport.isVoiceInputAvailable()) {
            viewHelper.setVisibility(View.VISIBLE);
        } else {
            viewHelper.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateModel(EntryModel model) {
        viewHelper.setClickListener(voiceClickListener);
        updateVisibility();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionMessage event) {
        if (event.action == ActionMessage.EventType.KEYBOARD_REFRESH) {
            updateVisibility();
        }
    }
}
