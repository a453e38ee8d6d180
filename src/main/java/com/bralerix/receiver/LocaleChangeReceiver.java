package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.helper.LocaleSubtypeSwitcher;

/**
 * The system language changed: the keyboard switches to a language matching it, when it has one.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            LocaleSubtypeSwitcher.changeSubtypeByLocale(context,
                    context.getResources().getConfiguration().locale.toString());
        }
    }
}
