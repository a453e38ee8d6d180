package com.android.inputmethod.core.dictionary.internal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsDictionaryTest {
    /** The device's contacts: name, times contacted, last time contacted, starred. */
    public static class ContactsProvider extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                Object[] row = ROWS.get(i);
                cursor.addRow(projection.length == 1 ? new Object[]{i}
                        : new Object[]{i, row[0], row[1], row[2], row[3]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private static void contact(String name, int timesContacted, long lastContacted, int starred) {
        ContactsProvider.ROWS.add(new Object[]{name, timesContacted, lastContacted, starred});
    }

    @Test
    public void namesComeFromTheContactsProviderAndChangesReachTheListener() {
        ContactsProvider.ROWS.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        long now = System.currentTimeMillis();
        contact("Ann Lee", 5, now, 1);
        contact("bob@mail.com", 9, now, 0);
        contact("Jean-Luc", 9, now, 0);
        contact("Mary-Jo Ray", 1, now, 0);
        contact("", 1, now, 0);

        ContactsDictionary dictionary = new ContactsDictionary(app);
        ArrayList<String> names = dictionary.loadWords(Contacts.CONTENT_URI);
        assertEquals(new HashSet<>(Arrays.asList("Ann Lee", "Mary-Jo Ray")), new HashSet<>(names));
        dictionary.updateContacts(names);
        assertEquals(5, dictionary.getContactCount());
        assertEquals(names.hashCode(), dictionary.getContactsHash());

        int[] changes = new int[1];
        dictionary.setListener(() -> changes[0]++);
        contact("Zoe Park", 2, now, 0);
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        assertEquals(1, changes[0]);
        assertEquals(6, dictionary.getContactCount());
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        assertEquals(1, changes[0]);

        dictionary.unregisterObserver();
        contact("Al Roe", 2, now, 0);
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        assertEquals(1, changes[0]);
    }

    @Test
    public void onlyTheTwoHundredBestRankedNamesAreKept() {
        ContactsProvider.ROWS.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 199; i++) {
            contact("Friend " + i, 10, now, 0);
        }
        contact("Friend 0", 10, now, 0);
        contact("Star Pal", 0, 0, 1);
        contact("Old Pal", 0, 0, 0);

        ArrayList<String> names = new ContactsDictionary(app).loadWords(Contacts.CONTENT_URI);
        assertEquals(200, names.size());
        assertTrue(names.contains("Star Pal"));
        assertTrue(!names.contains("Old Pal"));
        assertTrue(new ContactsDictionary(app).loadWords(Uri.parse("content://none/contacts")).isEmpty());
    }
}
