/*
 * Builds a list of contact names for a keyboard dictionary. loadWords queries a content URI and
 * keeps the rows whose name passes a simple filter. It scores each kept entry from its frequency,
 * recency and starred flag, then returns up to 200 distinct names taken from the highest scores
 * down. A ContactsObserver is created with this object and its context, and listener setting and
 * unregistering are passed on to it. updateContacts stores a fresh contact count and the hash of a
 * given word list, which the two getters report.
 */
package com.android.inputmethod.core.dictionary.internal.contacts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactsDictionary {
    private final Context context;
    private final ContactsObserver observer;

    /**
     * Written by updateContacts and read by the getters; AtomicInteger makes each read see the
     * latest value set from any thread.
     */
    private AtomicInteger contactCount = new AtomicInteger(0);
    private AtomicInteger contactsHash = new AtomicInteger(0);

    public interface ContactsChangeListener {
        void onContactsChanged();
    }

    /**
     * Sorts entries by decreasing score.
     */
    private static class FrequencyComparator implements Comparator<ContactEntry> {
        /**
         * Arguments are swapped so that higher scores sort first: with a at 0.2 and b at 0.8 the
         * result is positive, placing a after b.
         */
        public int compareByScore(final ContactEntry a, final ContactEntry b) {
            return Float.compare(b.getScore(), a.getScore());
        }

        @Override
        public int compare(final ContactEntry a, final ContactEntry b) {
            return compareByScore(a, b);
        }
    }

    public ContactsDictionary(Context context) {
        this.context = context;
        observer = new ContactsObserver(this, context);

    }

    public ArrayList<String> loadWords(Uri uri) {
        try {
            Cursor cursor = context.getContentResolver().query(uri, ContactsProjection.ENTRY_COLUMNS, null, null,
                    null);
            ArrayList<ContactEntry> allEntries = new ArrayList<>();
            // Starts at 0 and only grows, so if every frequency is zero or negative it stays 0 and
            // the frequency score becomes frequency + 1.
            int maxFV = 0;
            if (null != cursor) {
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            String word = cursor.getString(1);
                            if (isValidContact(word)) {
                                final int fv = cursor.getInt(2);
                                if (fv > maxFV) {
                                    maxFV = fv;
                                }
                                final ContactEntry entry = new ContactEntry(cursor);
                                allEntries.add(entry);
                            }
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // Scoring needs the maximum frequency over all rows, so it runs as a second pass after
            // the cursor is read; one shared timestamp scores every entry against the same moment.
            final long now = System.currentTimeMillis();
            for (final ContactEntry entry : allEntries) {
                entry.updateScore(maxFV, now);
            }

            Collections.sort(allEntries, new FrequencyComparator());
            HashSet<String> words = new HashSet<>();
            // Duplicate names collapse in the set, so more than 200 entries may be visited before
            // 200 distinct words are held.
            for (int i = 0; i < allEntries.size() && words.size() < 200; i++) {
                ContactEntry entry = allEntries.get(i);
                words.add(entry.word);
            }
            // The list copies the set in hash order, not score order.
            return new ArrayList<String>(words);
        } catch (SQLiteException e) {
        } catch (IllegalStateException e) {
        } catch (Exception e) {
        }
        // Reached only after one of the exceptions above is caught.
        return new ArrayList<String>();
    }


    /**
     * Snapshot of one cursor row; columns 1 to 4 hold name, frequency, last-contact time and
     * starred flag, and the score stays 0 until updateScore runs.
     */
    protected static class ContactEntry {
        public final String word;
        public final int frequency;
        public final long timestamp;
        public final boolean starred;
        private float score;

        ContactEntry(final Cursor sourceRow) {
            word = sourceRow.getString(1);
            frequency = sourceRow.getInt(2);
            timestamp = sourceRow.getLong(3);
            final int starredValue = sourceRow.getInt(4);
            starred = starredValue == 1;
            score = 0;
        }

        float getScore() {
            return score;
        }

        void updateScore(final int maxFrequency, final long now) {
            final float frequencyScore = (frequency + 1f) / (maxFrequency + 1);
            // A last-contact time in the future is clamped to zero age, giving a time score of 1.
            final long delta = Math.max(0, now - timestamp);
            // halves for every full ten days since the last contact, counting at most 180 days
            final float timeScore = (float) Math.pow(0.5, Math.min(delta, TimeUnit.MILLISECONDS.convert(180, TimeUnit.DAYS)) / TimeUnit.MILLISECONDS.convert(10, TimeUnit.DAYS));
            final float starredScore = starred ? 1f : 0f;
            // Each part lies in about 0 to 1. Example: frequency 4 with maximum 9 gives 5/10 =
            // 0.5; 25 days gives two full periods, so 0.25; starred adds 1; the score is 1.75/3 ≈
            // 0.583.
            score = (frequencyScore + timeScore + starredScore) / 3;
        }
    }

    private static boolean isValidContact(final String contact) {
        // Rejects empty names and any name containing '@'. A hyphen is allowed only together with
        // a space, so "Mary-Jane" is rejected, while "Mary-Jane Doe" and "Bob" pass.
        return !TextUtils.isEmpty(contact) && contact.indexOf('@') == -1 && (contact.indexOf(' ') != -1 || contact.indexOf('-') == -1);
    }

    public void setListener(ContactsChangeListener listener) {
        observer.setListener(listener);
    }

    public void updateContacts(ArrayList<String> contacts) {
        // The count comes from its own query, not from contacts.size(); the hash depends on both
        // the order and the contents of the list.
        contactCount.set(queryContactCount());
        contactsHash.set(contacts.hashCode());
    }

    public int getContactsHash() {
        return contactsHash.get();
    }

    public int getContactCount() {
        return contactCount.get();
    }

    public int queryContactCount() {
        // Returns 0 on a null cursor or an SQLiteException; other exceptions propagate. The
        // finally block closes the cursor even on the early returns.
        int count = 0;
        Cursor contactsCursor = null;
        try {
            contactsCursor = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    ContactsProjection.COUNT_COLUMNS, null, null, null);
            if (contactsCursor == null) {
                return 0;
            }
            count = contactsCursor.getCount();
        } catch (SQLiteException e) {
            Log.e("ContactsManager", "SQLiteException in the remote Contacts process.", e);
            return 0;
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }
        return count;
    }

    public void unregisterObserver() {
        observer.unregister();
    }
}
