/*
 * Sends broadcasts through the application and drains the main looper with KeyboardHost.idle, then
 * checks typing. A word file announced as the main dictionary must drive autocorrection, and a
 * preference changed meanwhile must apply after a user-present broadcast. Screen-off is sent after
 * the service is destroyed, so the test passes only if nothing fails on it.
 */
package com.bralerix.inputmethod.keyboard.listener;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bralerix.KeyboardHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The broadcasts the keyboard registers for while it runs, and their effect on typing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverManagerTest {
    private Context app;

    @Before
    public void enableKeyboard() {
        app = RuntimeEnvironment.getApplication();
        KeyboardHost.freshServices(app);
        KeyboardHost.enableKeyboard(app);
    }

    @Test
    public void aDictionaryPackBroadcastBecomesTheMainDictionary() throws Exception {
        KeyboardHost h = KeyboardHost.start();
        File words = new File(app.getFilesDir(), "main_pack.txt");
        Files.write(words.toPath(), "zyzzyva\nquixotic\n".getBytes("UTF-8"));
        app.sendBroadcast(new Intent("com.kikaoem.oppo.realme.qisiemoji.inputmethod.dictionarypack.aosp.newdict")
                .putExtra("id", "main").putExtra("path", words.getPath()));
        KeyboardHost.idle();
        // The typo is one letter off a word only the file holds; settle lets suggestions finish so
        // the space commits the correction.
        h.type("quixotuc");
        KeyboardHost.settle();
        h.tap(' ');
        assertEquals("quixotic ", h.text());
    }

    @Test
    public void settingsChangedMeanwhileApplyWhenTheUserIsBackAndNothingIsHeardAfterTheEnd() {
        KeyboardHost h = KeyboardHost.start();
        h.type("hi");
        h.tap(' ');
        h.tap(' ');
        assertEquals("hi. ", h.text());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_use_double_space_period", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        KeyboardHost.idle();
        h.type("ok");
        h.tap(' ');
        h.tap(' ');
        // The second double space stays two spaces: with the preference off since the broadcast,
        // it no longer becomes a period.
        assertEquals("hi. ok  ", h.text());

        h.service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        KeyboardHost.idle();
    }
}
