/*
 * The screen's content comes from refresh, which runs on each resume and each regain of window
 * focus. It picks one of three views from the keyboard's state: ready, not enabled, or enabled but
 * not selected. show fills the one title, message and button with the chosen texts and click
 * handler, so each refresh replaces the previous listener. onKeyboardReady is the hook a subclass
 * overrides; here the step number from the starting intent decides between closing and showing the
 * done view. The views are found in onCreate, which runs before the first refresh.
 */
package com.android.inputmethod.latin.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.ui.BaseActivity;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

/**
 * A setup step as a dialog over the current screen: step 1 asks to enable the keyboard, 2 to
 * select it, 3 (the final step) whichever is left. What is shown follows the keyboard's state on
 * each return: once the keyboard is ready the final step says so, the others just close.
 */
public class SetupWizardDialogActivity extends BaseActivity {

    /**
     * The intent extra carrying the step number; a missing extra reads as 3, the final step.
     */
    private static final String EXTRA_STEP = "extra_step";

    private TextView titleView;
    private TextView messageView;
    private Button actionButton;

    public static void start(Context context, int step) {
        Intent intent = new Intent(context, SetupWizardDialogActivity.class);
        intent.putExtra(EXTRA_STEP, step);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getPageName() {
        return "SetupWizardDialog";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard_dialog);
        titleView = (TextView) findViewById(R.id.setup_title);
        messageView = (TextView) findViewById(R.id.setup_message);
        actionButton = (Button) findViewById(R.id.setup_action);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up changes made in the system settings screen that the enable
        // button opens.
        refresh();
    }

    /**
     * The keyboard is ready: the final step says so, the others just close.
     */
    protected void onKeyboardReady() {
        // The helper's shared flag is set before the step check, so it is set whichever step was
        // shown.
        SetupWizardHelper.getInstance().setupDone = true;
        // An intent without EXTRA_STEP gets the default 3 and so shows the done view.
        if (getIntent().getIntExtra(EXTRA_STEP, 3) != 3) {
            finish();
            return;
        }
        show(getString(R.string.setup_step_done_title, getString(R.string.english_ime_name)),
                getString(R.string.setup_step_done_message),
                R.string.setup_step_done_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void refresh() {
        String imeName = getString(R.string.english_ime_name);
        // Readiness is checked first, so a ready keyboard never shows the enable or select view;
        // only when it is not ready does the enabled check choose between those two.
        if (!SetupWizardHelper.isInputMethodNotReady(this)) {
            onKeyboardReady();
        } else if (!InputMethodUtils.isCurrentImeEnabled(this,
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))) {
            show(getString(R.string.setup_step_enable_title, imeName), getString(R.string.setup_step_enable_message, imeName),
                    R.string.setup_step_enable_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set on the click, before the settings screen opens.
                            SetupWizardHelper.getInstance().imeEnabled = true;
                            SetupWizardHelper.openInputMethodSettings(SetupWizardDialogActivity.this);
                        }
                    });
        } else {
            show(getString(R.string.setup_step_select_title, imeName), getString(R.string.setup_step_select_message, imeName),
                    R.string.setup_step_select_action, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                        }
                    });
        }
    }

    private void show(String title, String message, int action, View.OnClickListener listener) {
        titleView.setText(title);
        messageView.setText(message);
        actionButton.setText(action);
        actionButton.setOnClickListener(listener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input method picker is a dialog over this one: its choice shows when focus returns.
        if (hasFocus && !isFinishing()) {
            refresh();
        }
    }
}
