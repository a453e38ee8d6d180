/*
 * Tests the contacts dictionary against a fake contacts provider installed by
 * KeyboardHost.ContactsProvider: which names loadWords keeps, how many it keeps, and how change
 * notifications from the provider reach the listener until the observer is unregistered. The last
 * test drives a started keyboard and checks that a contact name is suggested only while
 * READ_CONTACTS is granted and the pref_key_use_contacts_dict preference is not false.
 */
package com.android.inputmethod.core.dictionary.internal.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.text.InputType;

import com.bralerix.KeyboardHost;
import com.bralerix.KeyboardHost.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ContactsDictionaryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void namesComeFromTheContactsProviderAndChangesReachTheListener() {
        ContactsProvider.install();
        long now = System.currentTimeMillis();
        ContactsProvider.add("Ann Lee", 5, now, 1);
        ContactsProvider.add("bob@mail.com", 9, now, 0);
        ContactsProvider.add("Jean-Luc", 9, now, 0);
        ContactsProvider.add("Mary-Jo Ray", 1, now, 0);
        ContactsProvider.add("", 1, now, 0);

        ContactsDictionary dictionary = new ContactsDictionary(app);
        // Of the five rows, only "Ann Lee" and "Mary-Jo Ray" come back, so loadWords drops the
        // mail address, the one-word hyphenated name and the empty name.
        ArrayList<String> names = dictionary.loadWords(Contacts.CONTENT_URI);
        assertEquals(new HashSet<>(Arrays.asList("Ann Lee", "Mary-Jo Ray")), new HashSet<>(names));
        dictionary.updateContacts(names);
        // The count is 5, the number of rows in the provider, not the 2 names passed to
        // updateContacts.
        assertEquals(5, dictionary.getContactCount());
        // The stored hash is the List hashCode of the names, so it depends on their order as well
        // as their content.
        assertEquals(names.hashCode(), dictionary.getContactsHash());

        int[] changes = new int[1];
        dictionary.setListener(() -> changes[0]++);
        ContactsProvider.add("Zoe Park", 2, now, 0);
        // This notification follows a new row, so the listener runs once and the count rises from
        // 5 to 6.
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        assertEquals(1, changes[0]);
        assertEquals(6, dictionary.getContactCount());
        // A second notification with no new row leaves the counter at 1.
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        assertEquals(1, changes[0]);

        dictionary.unregisterObserver();
        ContactsProvider.add("Al Roe", 2, now, 0);
        // The observer was unregistered, so even a real change no longer reaches the listener.
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        assertEquals(1, changes[0]);
    }

    @Test
    public void onlyTheTwoHundredBestRankedNamesAreKept() {
        ContactsProvider.install();
        long now = System.currentTimeMillis();
        // With the duplicate and the two pals this makes 202 rows and 201 distinct names, one more
        // than the cap of 200.
        for (int i = 0; i < 199; i++) {
            ContactsProvider.add("Friend " + i, 10, now, 0);
        }
        ContactsProvider.add("Friend 0", 10, now, 0);
        // Star Pal and Old Pal differ only in the fourth value, so Star Pal being kept and Old Pal
        // dropped means that value decides their rank.
        ContactsProvider.add("Star Pal", 0, 0, 1);
        ContactsProvider.add("Old Pal", 0, 0, 0);

        ArrayList<String> names = new ContactsDictionary(app).loadWords(Contacts.CONTENT_URI);
        assertEquals(200, names.size());
        assertTrue(names.contains("Star Pal"));
        assertTrue(!names.contains("Old Pal"));
        // A URI with an unknown authority gives an empty list rather than an exception.
        assertTrue(new ContactsDictionary(app).loadWords(Uri.parse("content://none/contacts")).isEmpty());
    }

    /** What the keyboard suggests for these keys typed at the start of a new field. */
    private static java.util.List<String> suggestedFor(KeyboardHost h, String keys) {
        h.moveTo(InputType.TYPE_CLASS_TEXT);
        h.type(keys);
        // Suggestions are read only after settle returns, so they match the keys just typed.
        KeyboardHost.settle();
        return KeyboardHost.suggestions();
    }

    @Test
    public void contactNamesAreSuggestedWhileTheSettingIsOnAndTheContactsMayBeRead() {
        KeyboardHost.freshServices(app);
        KeyboardHost.enableKeyboard(app);
        ContactsProvider.install();
        ContactsProvider.add("Zoltan", 3, System.currentTimeMillis(), 0);
        KeyboardHost h = KeyboardHost.start();
        // The contact is in the provider, but READ_CONTACTS has not been granted yet, so it is not
        // suggested.
        assertFalse(suggestedFor(h, "zol").contains("Zoltan"));

        // The permission is granted while the host is running, with no restart, and the next query
        // picks the name up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(suggestedFor(h, "zol").contains("Zoltan"));
        ContactsProvider.add("Zsofia", 1, System.currentTimeMillis(), 0);
        app.getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        // The leading space ends the earlier word, so "zso" is suggested as a new word in the same
        // field.
        h.type(" zso");
        KeyboardHost.settle();
        assertTrue(KeyboardHost.suggestions().toString(), KeyboardHost.suggestions().contains("Zsofia"));

        // commit writes the preference synchronously, so the next query already sees the setting
        // turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_use_contacts_dict", false).commit();
        assertFalse(suggestedFor(h, "zol").contains("Zoltan"));
    }
}
