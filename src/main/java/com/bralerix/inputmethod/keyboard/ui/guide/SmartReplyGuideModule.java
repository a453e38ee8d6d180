/*
 * Shows a pop-up keyboard panel that guides the user toward enabling smart reply in accessibility
 * settings. Tapping the background, tapping cancel or pressing back closes the
 * POP_SMART_REPLY_GUIDE board. The OK button closes the board as well, then opens the system
 * accessibility settings and puts the app's own guide activity on top of them.
 */
package com.bralerix.inputmethod.keyboard.ui.guide;

import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.accessibility.SmartReplyAccessibilityGuideActivity;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;

public class SmartReplyGuideModule extends Panel implements View.OnClickListener {
    @Override
    public View createView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_smart_reply_guide, parent, false);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // If formatting the text with the IME name throws, the exception is printed and the
        // layout's default text stays in place.
        try{
            TextView tv_content3 = view.findViewById(R.id.tv_content);
            tv_content3.setText(parent.getContext().getString(R.string.smart_reply_guide_content3, parent.getContext().getString(R.string.english_ime_name)));
        }catch (Exception e){e.printStackTrace();}
        // Clicks on the root view reach onClick as R.id.root when the layout gives the root that
        // id, and close the guide just as cancel does.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean isVisible() {
        return view != null && view.isShown();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press after the guide closes.
        BoardManager.closeBoard(PanelType.POP_SMART_REPLY_GUIDE);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
            case R.id.cancel:
                BoardManager.closeBoard(PanelType.POP_SMART_REPLY_GUIDE);
                break;
            case R.id.btn_ok:
                BoardManager.closeBoard(PanelType.POP_SMART_REPLY_GUIDE);
                // The board is closed before either launch, so the guide goes away even if both
                // launches fail. NEW_TASK is set because the view's context may not be an
                // Activity.
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    view.getContext().startActivity(intent);
                    // The nested try means a failure to start the guide activity still leaves the
                    // settings screen open; a failure to open settings skips the guide activity as
                    // well.
                    try {
                        intent = new Intent(view.getContext(), SmartReplyAccessibilityGuideActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        view.getContext().startActivity(intent);
                    }catch (Exception e){e.printStackTrace();}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
