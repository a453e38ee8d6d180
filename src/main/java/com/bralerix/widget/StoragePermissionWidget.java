package com.bralerix.widget;

import android.content.Context;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PermissionUtils;

/**
 * Asks to use the storage, where themes, stickers and GIFs are kept. Each showing counts as one
 * of the prompts the keyboard may show a day.
 */
public class StoragePermissionWidget extends PromptWidget {
    public static boolean sShowing;

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.permission_request_storage_content, context.getString(R.string.english_ime_name));
    }

    @Override
    protected void onConfirm(Context context) {
        PermissionUtils.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"}, getMessage(context));
    }

    @Override
    protected void onShowingChanged(boolean showing) {
        sShowing = showing;
        if (showing) {
            GdprManager.getInstance().recordGdprDialogShown();
        }
    }
}
