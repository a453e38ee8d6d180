package com.bralerix.widget;

import android.content.Context;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.PermissionUtils;

/**
 * Asks to read the contacts, so that their names are suggested. Each showing counts as one of
 * the prompts the keyboard may show a day.
 */
public class ContactPermissionWidget extends PromptWidget {
    public static boolean sShowing;

    @Override
    protected String getMessage(Context context) {
        return context.getString(R.string.permission_request_contact_content, context.getString(R.string.english_ime_name));
    }

    @Override
    protected void onConfirm(Context context) {
        PermissionUtils.requestPermission("android.permission.READ_CONTACTS", getMessage(context));
    }

    @Override
    protected void onShowingChanged(boolean showing) {
        sShowing = showing;
        if (showing) {
            GdprManager.getInstance().recordGdprDialogShown();
        }
    }
}
