package com.android.inputmethod.latin.setup;

import com.bralerix.helper.SetupWizardHelper;
import com.bralerix.ui.PrimaryActivity;

/**
 * The first-run setup: the setup steps as a whole screen. Once the keyboard is enabled and
 * selected, the app's main screen opens, with the extras (push data) this screen was started
 * with.
 */
public class SetupWizard2Activity extends SetupWizardDialogActivity {

    @Override
    protected String getPageName() {
        return "SetupWizard";
    }

    @Override
    protected void onKeyboardReady() {
        SetupWizardHelper.markSetupWizardShown(this);
        startActivity(PrimaryActivity.createIntent(this).putExtras(getIntent()));
        finish();
    }
}
