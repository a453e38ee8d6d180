/*
 * Rebuilds the contacts word list whenever the contacts provider reports a change. It hands the
 * new list to the dictionary and notifies the listener only when the list's hash or the contact
 * count differs from what the dictionary recorded. Registration happens in the constructor, so
 * unregister must be called to stop callbacks.
 */
package com.android.inputmethod.core.dictionary.internal.contacts;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

/**
 * Watches the contacts and, when their names or their number change, updates the dictionary's
 * count and hash and tells the listener.
 */
class ContactsObserver extends ContentObserver {
    private final ContactsDictionary dictionary;
    private final Context context;
    private ContactsDictionary.ContactsChangeListener listener;

    ContactsObserver(ContactsDictionary dictionary, Context context) {
        // With no handler, onChange runs on whichever thread delivers the notification, not on the
        // main thread.
        super(null);
        this.dictionary = dictionary;
        this.context = context;
        // True also reports changes to URIs under the contacts URI.
        context.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, this);
    }

    void setListener(ContactsDictionary.ContactsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        ArrayList<String> contacts = dictionary.loadWords(Contacts.CONTENT_URI);
        // The hash catches renamed contacts, and the count catches added or removed contacts whose
        // names leave the list unchanged.
        if (contacts.hashCode() != dictionary.getContactsHash()
                || dictionary.queryContactCount() != dictionary.getContactCount()) {
            dictionary.updateContacts(contacts);
            // Reading the listener once keeps a concurrent setListener(null) from clearing it
            // between the null check and the call.
            ContactsDictionary.ContactsChangeListener current = listener;
            if (current != null) {
                current.onContactsChanged();
            }
        }
    }

    void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }
}
