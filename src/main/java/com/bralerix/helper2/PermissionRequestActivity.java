/*
 * Started through newIntent with the permission names, and optionally a rationale, in its extras.
 * It asks at once or only after the dialog's OK. It closes itself right away when no permissions
 * came, on Cancel, or after the system answers. The permissions field carries the array from
 * onCreate into the dialog's click listener.
 */
package com.bralerix.helper2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralerix.report.CoreManager;

/**
 * Asks for runtime permissions on behalf of the keyboard: shows the rationale, requests the
 * permissions with request code 0 and hands each granted one to PermissionUtils.handleGranted.
 */
public class PermissionRequestActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";

    private String[] permissions;

    /**
     * Asks for the permissions, with no rationale first. Startable from the keyboard's context.
     */
    public static Intent newIntent(Context context, String[] permissions) {
        // The caller may be a non-activity context such as the application context PermissionUtils
        // uses, and startActivity from such a context throws without FLAG_ACTIVITY_NEW_TASK.
        return new Intent(context, PermissionRequestActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A null or empty array means there is nothing to ask, so the activity ends without
        // showing anything.
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        if (TextUtils.isEmpty(rationale)) {
            requestPermissions(permissions, 0);
            return;
        }
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so
        // it ends only through OK or Cancel; after OK the activity stays open until the result
        // arrives.
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions, 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
        // One of the app's dialogs, as the keyboard's pops and prompts are.
        CoreManager.getInstance().incrementDialogShowCount();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both bounds are checked so differing lengths cannot overrun. An interrupted request can
        // come back with empty arrays, and then nothing is reported.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.handleGranted(this, permissions[i]);
            }
        }
        // Denied permissions are not reported anywhere.
        finish();
    }
}
