/*
 * Runs a new user's first keyboard session under Robolectric and checks what the main activity
 * then reports. The keyboard starts PermissionRequestActivity, whose alert dialog must show. Then
 * the input view starts again and its pops are closed. The log is cleared before PrimaryActivity
 * is set up, so the two analytics checks see only that launch's events.
 */
package com.bralerix.helper2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bralerix.KeyboardHost;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.ui.PrimaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The permission request's dialog, one of the app's dialogs, which the report counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStorageDialogOfTheFirstSessionCountsForTheLaunchersReport() {
        KeyboardHost.enableKeyboard(app);
        // A new user's first session: the keyboard asks for the storage, then offers its next pop.
        KeyboardHost h = KeyboardHost.start().showWindow();
        KeyboardHost.closePops();
        // The activity is built from the intent the keyboard itself started, so its extras are the
        // ones the keyboard sent, not a hand-made request.
        Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // sLastPopTime is static and still holds the time of the pop just closed; setting it to -1
        // before onStartInputView lets this restart run as if no pop had been shown.
        KeyboardPanelController.sLastPopTime = -1;
        h.ime.onStartInputView(h.editorInfo, true);
        KeyboardHost.closePops();

        // Everything logged so far by the keyboard and the permission dialog is dropped here, so a
        // match below can only come from PrimaryActivity's own setup.
        ShadowLog.clear();
        Robolectric.buildActivity(PrimaryActivity.class).setup();
        assertFalse(KeyboardHost.logged("FirebaseAnalytics", "event showKeyboardTwice:false"));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event no_remote_config"));
    }
}
