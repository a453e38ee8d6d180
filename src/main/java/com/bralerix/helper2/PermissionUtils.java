package com.bralerix.helper2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * Runtime permissions. The keyboard has no activity of its own, so requests go through
 * PermissionRequestActivity, which shows the rationale and asks the system.
 */
public final class PermissionUtils {
    public static final String TAG = "Permission";

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(String permission, String rationale) {
        requestPermissions(new String[]{permission}, rationale);
    }

    /**
     * Shows the rationale (when there is one) and then the system's request for the permissions.
     */
    public static void requestPermissions(String[] permissions, String rationale) {
        Context context = AppContext.getContext();
        Intent intent = PermissionRequestActivity.newIntent(context, permissions);
        intent.putExtra(PermissionRequestActivity.EXTRA_RATIONALE, rationale);
        context.startActivity(intent);
    }

    public static void requestStoragePermission(Context context) {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
    }

    /**
     * Records that the user granted the permission.
     */
    public static void handleGranted(Context context, String permission) {
        Logger.log(TAG + " granted: " + permission);
        RnnTrace.logCompletionDetailed(context, "permission", "granted", "tech",
                EventTracker.newExtra().putString("permission", permission));
    }
}
