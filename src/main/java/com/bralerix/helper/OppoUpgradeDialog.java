/*
 * Decides when to offer a system-update prompt and shows it attached to the keyboard window.
 * checkForUpgrade returns true only if all of these hold: the feature flag allows it, a day has
 * passed since the last check, no dialog or popup is showing, the screen is in portrait, the show
 * schedule permits it, the game keyboard is off, and the update helper has an update and a dialog.
 * tryShowUpgradeDialog then shows the dialog when FloatKeyboardMode is active, the screen is in
 * portrait, multi-window is inactive and storage can be read. Otherwise it requests that
 * permission on its own day-then-week schedule. Times and counts persist in preferences, and
 * updateChecker is created lazily and reused.
 */
package com.bralerix.helper;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.calvofen.support.sau.SauUpdateHelper;
import com.calvofen.support.widget.SauUpgradeDialog;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.floating.InputViewManager;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.pop.PopupManager;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.log.RnnTrace;

public class OppoUpgradeDialog {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile OppoUpgradeDialog instance;
    private SauUpdateHelper updateChecker;
    private SauUpgradeDialog dialog;

    private OppoUpgradeDialog() {
    }

    public static OppoUpgradeDialog getInstance() {
        if (instance == null) {
            synchronized (OppoUpgradeDialog.class) {
                if (instance == null) {
                    instance = new OppoUpgradeDialog();
                }
            }
        }
        return instance;
    }

    private void initUpdateChecker(Context context) {
        updateChecker = new SauUpdateHelper(context);
    }

    /**
     * Time and count are saved before the request, so the schedule advances even if the user
     * declines.
     */
    private void recordPermissionRequest(Context context) {
        PrefUtils.putLong(context, "pref_show_oppo_request_storage_permission_time", System.currentTimeMillis());
        PrefUtils.putInt(context, "pref_show_oppo_request_storage_permission_time_11", PrefUtils.getInt(context, "pref_show_oppo_request_storage_permission_time_11", 0) + 1);
        PermissionUtils.requestStoragePermission(context);
    }

    private void showUpgradeDialog(Context context) {
        if (updateChecker == null) {
            initUpdateChecker(context);
        }
        // This replaces the field with a newly fetched dialog; getDialog returns this one
        // afterwards.
        dialog = updateChecker.getUpgradeDialog(context);
        if (dialog != null) {
            try {
                dialog.getDialog().setTitle(context.getString(R.string.english_ime_name));
                dialog.setCancelable(true);
                Window window = dialog.getDialog().getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // An input method has no activity window, so the keyboard view's token anchors the
                // attached dialog to the keyboard window.
                layoutParams.token = BoardManager.getKeyboardView().getWindowToken();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(layoutParams);
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                // Time and count are recorded only after show() returns without throwing. A failed
                // show does not use up a slot in the schedule.
                PrefUtils.putLong(context, "pref_show_oppo_upgrade_time", System.currentTimeMillis());
                PrefUtils.putInt(context, "pref_show_oppo_upgrade_time_11", PrefUtils.getInt(context, "pref_show_oppo_upgrade_time_11", 0) + 1);
                Logger.info("oppo upgrade dialog show");
                RnnTrace.logCompletion(context, "upgrade_hint", "show", "show");
            } catch (Exception e) {
                Logger.info("oppo upgrade dialog show error: " + e);
            }
        }
    }

    public void tryShowUpgradeDialog(Context context) {
        if ((FloatKeyboardMode.getInstance().isActive() && KeyboardUtils.isPortrait(context) && !ScreenLayoutHelper.isMultiWindowActive())) {
            Logger.info("oppo upgrade dialog can Show");
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showUpgradeDialog(context);
            } else {
                long showOppoRequestTime = PrefUtils.getLong(context, "pref_show_oppo_request_storage_permission_time", 0);
                int showCount = PrefUtils.getInt(context, "pref_show_oppo_request_storage_permission_time_11", 0);
                // Example: count 0 asks at once. Count 1 or 2 asks once more than 86,400,000 ms
                // have passed since the last request. Count 3 or more waits over 604,800,000 ms,
                // which still fits in int arithmetic.
                if (showCount == 0 || (showCount < 3 && System.currentTimeMillis() - showOppoRequestTime > 1000 * 60 * 60 * 24) || (showCount >= 3 && System.currentTimeMillis() - showOppoRequestTime > 1000 * 60 * 60 * 24 * 7)) {
                    recordPermissionRequest(context);
                }
            }
        } else {
            Logger.info("showUpgradeDialog return");
            // Clearing the check time lets the next checkForUpgrade pass the daily gate at once.
            PrefUtils.remove(context, "pref_oppo_upgrade_check_time");
        }
    }

    public Dialog getDialog() {
        // Null until showUpgradeDialog has fetched a dialog.
        return dialog != null ? dialog.getDialog() : null;
    }

    public boolean checkForUpgrade(Context context) {
        if (!FeatureFlags.upgradeCheckEnabled) {
            return false;
        }
        long oppoUpgradeCheckTime = PrefUtils.getLong(context, "pref_oppo_upgrade_check_time", 0);
        // One day is 86,400,000 ms; a stored value of 0 means no check has been made yet.
        if (oppoUpgradeCheckTime == 0 || System.currentTimeMillis() - oppoUpgradeCheckTime >= 1000 * 60 * 60 * 24) {
            if (dialog != null && dialog.getDialog().isShowing()) {
                Logger.info("dialog showing");
                return false;
            } else if (PopupManager.getInstance().isShowing() || com.bralerix.popup.PopupManager.getInstance().hasPopups()) {
                Logger.info("pop showing");
                return false;
            } else if (!KeyboardUtils.isPortrait(context)) {
                Logger.info("is not portrait");
                return false;
            } else {
                // first show at once, then once a day for the first three times, then once a week
                long showOppoUpgradeTime = PrefUtils.getLong(context, "pref_show_oppo_upgrade_time", 0);
                int showCount = PrefUtils.getInt(context, "pref_show_oppo_upgrade_time_11", 0);
                // Returns early unless one holds: count is 0, count is under 3 with over a day
                // passed, or count is 3 or more with over a week passed. Example: count 2 at 30
                // hours makes the first parenthesis false, so the check proceeds.
                if (showCount != 0 && (showCount >= 3 || System.currentTimeMillis() - showOppoUpgradeTime <= 1000 * 60 * 60 * 24) && (showCount < 3 || System.currentTimeMillis() - showOppoUpgradeTime <= 1000 * 60 * 60 * 24 * 7)) {
                    return false;
                }
                Logger.info("time & count ok");

                if (InputViewManager.getInstance().isGameKeyboard()) {
                    Logger.info("isFloatStyle");
                    return false;
                }

                if (updateChecker == null) {
                    initUpdateChecker(context);
                }
                // The check time is written before the helper is queried, so a "no update" result
                // also suppresses checks for a day. The earlier returns leave it unset, so the
                // check repeats on the next call.
                PrefUtils.putLong(context, "pref_oppo_upgrade_check_time", System.currentTimeMillis());
                boolean suppUpdate = updateChecker.supportSauUpdate();
                if (suppUpdate) {
                    boolean hasUpdate = updateChecker.hasUpdate(context);
                    if (hasUpdate) {
                        // This local shadows the field. The field dialog is left unchanged here,
                        // and showUpgradeDialog calls getUpgradeDialog(context) again.
                        SauUpgradeDialog dialog = updateChecker.getUpgradeDialog(context);
                        if (dialog != null) {
                            return true;
                        } else {
                            Logger.info("getUpgradeDialog null");
                            return false;
                        }
                    } else {
                        Logger.info("hasUpdate false");
                        return false;
                    }
                } else {
                    Logger.info("SupportSauUpdate false");
                    return false;
                }
            }
        } else {
            Logger.info("check time f");
            return false;
        }
    }
}
