package com.bralerix.inputmethod.keyboard.handler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.bralerix.inputmethod.keyboard.KeyboardActionListener;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.ui.adapter.EmojiRecyclerAdapter;

/**
 * Handles taps on emoji cells: a tap commits the emoji's text through the keyboard listener and
 * puts the emoji first in the recent list; a long press on an emoji that takes a skin tone moves
 * its stored tone on to the next one, ending with no tone.
 */
public class EmojiClickHandler implements EmojiRecyclerAdapter.OnEmojiClickListener {
    protected final Context context;
    protected final View parentView;
    private final KeyboardActionListener listener;

    public EmojiClickHandler(Context context, View parentView, KeyboardActionListener listener) {
        this.context = context;
        this.parentView = parentView;
        this.listener = listener == null ? KeyboardActionListener.EMPTY_LISTENER : listener;
    }

    /**
     * The spacer keys have no text and are ignored.
     */
    @Override
    public void onEmojiClick(View view, EmojiKey key) {
        String text = EmojiPanel.getKeyLabel(key);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        listener.commitText(text);
        ((EmojiPanel) ServiceLocator.get(ServiceType.SERVICE_EMOJI)).addRecent(key);
    }

    @Override
    public void onEmojiLongClick(View view, EmojiKey key) {
        int index = key == null ? -1 : key.getSkinToneIndex();
        if (index < 0) {
            return;
        }
        if (index < EmojiData.skinToneCodes.length) {
            int code = EmojiData.skinToneCodes[index];
            KeyboardSettings.setEmojiMaskKey(code, nextSkinTone(KeyboardSettings.getEmojiMaskKey(code)));
        } else if (index >= 10000 && index - 10000 < EmojiData.skinToneNames.length) {
            String name = EmojiData.skinToneNames[index - 10000];
            KeyboardSettings.setEmojiMaskKeyByName(name, nextSkinTone(KeyboardSettings.getEmojiMaskKeyByName(name)));
        } else {
            return;
        }
        // The cell reads the stored tone when it is bound again.
        ViewParent parent = view.getParent();
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getAdapter() != null) {
            ((RecyclerView) parent).getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * No tone, then each of EmojiData.skinTones in turn, then no tone (0) again.
     */
    private static int nextSkinTone(int tone) {
        for (int i = 0; i < EmojiData.skinTones.length - 1; i++) {
            if (EmojiData.skinTones[i] == tone) {
                return EmojiData.skinTones[i + 1];
            }
        }
        return tone == EmojiData.skinTones[EmojiData.skinTones.length - 1] ? 0 : EmojiData.skinTones[0];
    }
}
