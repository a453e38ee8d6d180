package com.bralerix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The personal dictionary: the words the user added, kept and edited in the system's user
 * dictionary.
 */
public class PersonalDictionaryFragment {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_USER_DICTIONARY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
