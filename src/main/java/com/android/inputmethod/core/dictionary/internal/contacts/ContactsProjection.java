package com.android.inputmethod.core.dictionary.internal.contacts;

import android.provider.ContactsContract.Contacts;

/**
 * The columns ContactsDictionary reads: an entry's name at 1, times contacted at 2, last time
 * contacted at 3 and starred at 4.
 */
final class ContactsProjection {
    static final String[] ENTRY_COLUMNS = new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
            Contacts.TIMES_CONTACTED, Contacts.LAST_TIME_CONTACTED, Contacts.STARRED};
    static final String[] COUNT_COLUMNS = new String[]{Contacts._ID};

    private ContactsProjection() {
    }
}
