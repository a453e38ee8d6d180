/*
 * Activity that shows a guide dialog for enabling the smart reply accessibility service and closes
 * itself once the dialog goes away. onCreate posts the dialog 200 ms later. The OK button and any
 * dismissal both call finish, and finish in turn dismisses the dialog if it is still showing, so
 * each exit path ends the activity and drops the dialog reference.
 */
package com.bralerix.accessibility;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

public class SmartReplyAccessibilityGuideActivity extends AppCompatActivity {

    private MaterialDialog guideDialog;

    /**
     * Builds the dialog from the guide_window layout, then adapts that layout: it sets the guide
     * image, hides the icon and title, and fills the body with the content string formatted with
     * the keyboard's display name.
     */
    private void showGuideDialog() {
        guideDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.guide_window, false)
                .positiveText(getString(R.string.action_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .build();
        // When there is no custom view the dialog is still shown, just without these adjustments.
        View view = guideDialog.getCustomView();
        if (view != null) {
            ImageView backImg = view.findViewById(R.id.background);
            backImg.setImageResource(R.drawable.ic_smart_reply_accessibility_guide);
            ImageView iconImg = view.findViewById(R.id.icon);
            iconImg.setVisibility(View.GONE);

            TextView titleTextView = view.findViewById(R.id.title);
            titleTextView.setVisibility(View.GONE);

            TextView contentTextView = view.findViewById(R.id.dialog_content);
            contentTextView.setText(getString(R.string.smart_reply_guide_content3, getString(R.string.english_ime_name)));
        }
        guideDialog.show();

    }

    /**
     * finish can be reached more than once, from the button and from the dismiss listener; the
     * null and isShowing checks let repeat calls skip the dismiss.
     */
    private void dismissGuideDialog() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        guideDialog = null;
    }

    @Override
    public void finish() {
        dismissGuideDialog();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuideDialog();
            }
        }, 200);
    }
}
