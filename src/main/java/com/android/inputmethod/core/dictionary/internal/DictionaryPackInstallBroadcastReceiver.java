package com.android.inputmethod.core.dictionary.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.core.dictionary.DictionaryInfo;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes on a dictionary that a dictionary pack made available: a broadcast with the extras "id"
 * and "path" becomes a DICTIONARY_AVAILABLE message carrying its DictionaryInfo.
 */
public class DictionaryPackInstallBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PATH = "path";

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra(EXTRA_ID);
        String path = intent.getStringExtra(EXTRA_PATH);
        if (id != null && path != null) {
            EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.DICTIONARY_AVAILABLE,
                    new DictionaryInfo(id, path)));
        }
    }
}
