/*
 * Decides when to walk the user through enabling and selecting this keyboard, and starts each
 * dialog step. isInputMethodNotReady asks the system whether the IME is both enabled and selected.
 * The shared instance holds public flags that callers set and that shouldShowSetupDialog
 * refreshes; these gate the show*Step methods, which start SetupWizardDialogActivity with step 1,
 * 2 or 3. A preference records whether the wizard has been shown once.
 */
package com.bralerix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.bralerix.helper2.PrefUtils;

public class SetupWizardHelper {
    private static volatile SetupWizardHelper instance;
    /**
     * Public and unsynchronized; callers set these to track wizard progress, and resetFlags
     * restores them all to false.
     */
    public boolean pendingEnable;
    public boolean pendingSetupDialog;
    public boolean imeEnabled;
    public boolean setupDone;
    public boolean wizardShown;

    private SetupWizardHelper() {
        pendingEnable = false;
        pendingSetupDialog = false;
        imeEnabled = false;
        setupDone = false;
        wizardShown = false;
    }

    public static SetupWizardHelper getInstance() {
        if (instance == null) {
            synchronized (SetupWizardHelper.class) {
                if (instance == null) {
                    instance = new SetupWizardHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Request code 1001 lets the activity recognise this result in onActivityResult.
     */
    public static void openInputMethodSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Sets the preference that hasSetupWizardShown reads; nothing here clears it.
     */
    public static void markSetupWizardShown(Context context) {
        PrefUtils.putPref(context, "sp_has_enabled_once_setup_wizard", true);
    }

    public static void startActivityClearTop(Context context, Class activityClass) {
        Intent intent = new Intent();
        intent.setClass(context, activityClass);
        intent.setFlags(606076928);
        context.startActivity(intent);
    }

    public static boolean hasSetupWizardShown(Context context) {
        return PrefUtils.getPref(context, "sp_has_enabled_once_setup_wizard", false);
    }

    /**
     * True when the IME is not enabled or not selected. If the check throws, this returns false,
     * so a failure counts as ready and no setup is prompted.
     */
    public static boolean isInputMethodNotReady(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            return !InputMethodUtils.isCurrentImeEnabled(context, inputMethodManager)
                    || !InputMethodUtils.isCurrentImeSelected(context, inputMethodManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void resetFlags() {
        pendingEnable = false;
        pendingSetupDialog = false;
        imeEnabled = false;
        setupDone = false;
        wizardShown = false;
    }

    /**
     * Also stores the readiness result in pendingSetupDialog, which showSelectStep reads later.
     */
    public boolean shouldShowSetupDialog(Context context) {
        pendingSetupDialog = isInputMethodNotReady(context);
        return pendingSetupDialog && !setupDone;
    }

    public boolean needsSetup(Context context) {
        return isInputMethodNotReady(context);
    }

    /**
     * Step 1 only while an enable is pending and the IME is not yet marked enabled.
     */
    public void showEnableStep(Context context) {
        if (context != null && pendingEnable && !imeEnabled) {
            SetupWizardDialogActivity.start(context, 1);
        }

    }

    /**
     * Step 2 needs pendingSetupDialog, normally set by shouldShowSetupDialog, and setup not yet
     * done.
     */
    public void showSelectStep(Context context) {
        if (context != null && pendingSetupDialog && !setupDone) {
            SetupWizardDialogActivity.start(context, 2);
        }

    }

    public void showFinalStep(Context context) {
        if (context != null) {
            SetupWizardDialogActivity.start(context, 3);
        }

    }
}
