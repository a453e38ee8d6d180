/*
 * Shows copied clipboard text as a tappable strip. showText stores the text, displays it and
 * splits it into recognised pieces, while updateModel binds the views and the three click
 * listeners that paste, extract or dismiss. updateModel must run before showText, because showText
 * writes to the views that updateModel looks up. The paste and dismiss paths both hide the
 * clipboard tip, and split publishes its pieces through StringListHolder before the extract button
 * can open the extracted board. A one-time hint appears on the very first display, tracked by a
 * preference.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.pinyin.PinyinEngine;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.helper.ClipboardManager;
import com.bralerix.helper.StringListHolder;
import com.bralerix.helper2.ColorUtils;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.utils.TextUtil;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.keyboardtheme.ThemeManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PasteEntry extends ModelEntry {

    private TextView contentView;
    private ImageView extractView;
    private ImageView closeView;
    private String pastedText;
    private View hintView;
    private long lastShownTime;
    private boolean hintShown = false; // set once the first-run hint has been shown
    /**
     * Pieces produced by split from the latest text. The list is cleared and rebuilt on every
     * call, and showText reads it to decide whether extraction is offered.
     */
    private final ArrayList<String> segments = new ArrayList<>();

    private View.OnClickListener extractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty or null text opens nothing, so the extracted board is only shown for real
            // content.
            if (!TextUtils.isEmpty(pastedText)) {
                BoardManager.showBoard(PanelType.BOARD_PASTE_EXTRACTED);
                RnnTrace.trackEvent(v.getContext(), "smart_paste", "split_btn_click", "click");
            }
        }
    };

    private View.OnClickListener pasteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the whole text to the keyboard as typed text, then hides the tip and refreshes
            // the input board's function strip; the refresh is skipped when that board does not
            // exist.
            EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_CODE_TEXT, pastedText));
            ClipboardManager.getInstance().setTipVisible(false);
            KeyboardPanelController controller = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
            if (controller != null) {
                controller.getFunctionStripView().refresh();
            }
            RnnTrace.trackEvent(v.getContext(), "smart_paste", "paste_content_click", "click");
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager.getInstance().setTipVisible(false);
            // The refresh event makes subscribers such as VoiceEntry recheck their state after the
            // tip is dismissed.
            EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.KEYBOARD_REFRESH));
            EventTracker.Extra eventExtra = EventTracker.newExtra();
            eventExtra.putString("channel", "click");
            RnnTrace.trackEvent(viewHelper.getContext(), "copy_paste_tip", "cancel", "click", eventExtra);
        }
    };

    private void split(String raw) {
        segments.clear();
        // Splits on runs of whitespace; a leading space yields an empty first token, which the
        // isEmpty check below drops.
        String[] splitRet = raw.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String seg : splitRet) {
            if (TextUtil.isPhoneLike(seg)) {
                sb.append(seg).append(" ");
                continue;
            }
            if (sb.length() > 0 && !TextUtils.isEmpty(sb.toString())) {
                segments.add(sb.toString());
                sb.setLength(0);
            }
            if (!TextUtils.isEmpty(seg)) {
                // keep only the recognised kinds of tokens
                boolean valid = TextUtil.isEmail(seg) || TextUtil.isWebUrl(seg) || TextUtil.isHashtag(seg);
                if (valid) {
                    segments.add(seg);
                }
            }
        }
        // Flushes a phone run that reaches the end of the text, since only a non-phone token
        // closes a run inside the loop.
        if (sb.length() > 0 && !TextUtils.isEmpty(sb.toString())) {
            segments.add(sb.toString());
            sb.setLength(0);
        }
        StringListHolder.setStrings(segments);
    }

    @Override
    public void updateModel(EntryModel model) {
        contentView = viewHelper.find(R.id.paste_content).asTextView();
        hintView = viewHelper.find(R.id.paste_hint).getView();
        extractView = viewHelper.find(R.id.paste_extract).asImageView();
        closeView = viewHelper.find(R.id.paste_close).asImageView();

        int color = ThemeManager.getInstance().getColor("colorSuggested", 0);
        contentView.setTextColor(color);
        extractView.setColorFilter(ColorUtils.createColorFilter(color));
        closeView.setColorFilter(ColorUtils.createColorFilter(color));
        contentView.setOnClickListener(pasteClickListener);
        extractView.setOnClickListener(extractClickListener);
        closeView.setOnClickListener(closeClickListener);
    }

    public void showText(String text) {
        // For Chinese, the pinyin engine's composing and predicting state is cleared so that no
        // half-finished composition sits beside the pasted text.
        if (BoardManager.isLanguage("zh")) {
            PinyinEngine.getInstance().setComposing(false);
            PinyinEngine.getInstance().setPredicting(false);
            PinyinEngine.getInstance().reset();
        }
        lastShownTime = SystemClock.elapsedRealtime();
        pastedText = text;
        // If setting the text throws, the view is switched to end ellipsizing, the text is set
        // again and the error is logged.
        try {
            contentView.setText(pastedText);
        } catch (Exception e) {
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            contentView.setText(pastedText);
            Logger2.logError("copy paste ellipsize middle bug", e);
        }
        split(text);
        boolean canSplit = segments.size() > 0 && !TextUtils.equals(segments.get(0).trim(), text.trim());
        extractView.setVisibility(canSplit ? View.VISIBLE : View.GONE);
        // The preference is written before the hint is shown, so the hint appears only once across
        // all instances; it hides on tap or after 3000 ms.
        if (!PrefUtils.getBoolean(viewHelper.getContext(), "pref_paste_hint_shown", false)) {
            PrefUtils.putBoolean(viewHelper.getContext(), "pref_paste_hint_shown", true);
            hintView.setVisibility(View.VISIBLE);
            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintView.setVisibility(View.GONE);
                }
            });
            hintShown = true;
            hintView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hintView.setVisibility(View.GONE);
                }
            }, 3000);
        } else if (!hintShown) {
            // Only an instance that has never shown the hint forces it hidden. Once shown here,
            // later calls leave it to the tap listener and the delayed hide.
            hintView.setVisibility(View.GONE);
        }

        RnnTrace.trackEvent(contentView.getContext(), "smart_paste", "show", "show", new EventTracker.Extra()
                .putString("can_split", canSplit ? "1" : "0"));
    }
}
