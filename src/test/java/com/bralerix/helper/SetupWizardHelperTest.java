package com.bralerix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.bralerix.KeyboardHost;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * The setup wizard's steps, started as the theme screens start them when the keyboard is not
 * ready yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SetupWizardHelper helper = SetupWizardHelper.getInstance();

    private static String title(Activity dialog) {
        return ((TextView) dialog.findViewById(R.id.setup_title)).getText().toString();
    }

    @Test
    public void wizardGuidesUntilTheKeyboardIsReady() {
        helper.resetFlags();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(helper.shouldShowSetupDialog(screen));
        helper.showSelectStep(screen);
        Intent step = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetupWizardDialogActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(2, step.getIntExtra("extra_step", 0));

        ActivityController<SetupWizardDialogActivity> controller =
                Robolectric.buildActivity(SetupWizardDialogActivity.class, step).setup();
        SetupWizardDialogActivity dialog = controller.get();
        assertEquals("Enable Keyboard", title(dialog));
        ((Button) dialog.findViewById(R.id.setup_action)).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(1001, settings.requestCode);

        // Back from the settings with the keyboard enabled and selected: the step closes.
        KeyboardHost.enableKeyboard(app);
        controller.pause().resume();
        assertTrue(dialog.isFinishing());
        assertTrue(helper.setupDone);
        assertFalse(helper.shouldShowSetupDialog(screen));
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the settings screen asked for above
        }
        helper.showSelectStep(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The final step, from the application, says the keyboard is ready.
        helper.showFinalStep(app);
        Intent last = shadowOf(app).getNextStartedActivity();
        assertTrue((last.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SetupWizardDialogActivity done = Robolectric.buildActivity(SetupWizardDialogActivity.class, last).setup().get();
        assertEquals("Keyboard is ready", title(done));
        assertFalse(done.isFinishing());
    }

    @Test
    public void enabledButNotSelectedAsksToSwitch() {
        helper.resetFlags();
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(InputMethodManager.class);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        assertTrue(SetupWizardHelper.isInputMethodNotReady(app));
        assertTrue(helper.isInputMethodEnabled(app));
        SetupWizardDialogActivity dialog = Robolectric.buildActivity(SetupWizardDialogActivity.class,
                new Intent(app, SetupWizardDialogActivity.class).putExtra("extra_step", 2)).setup().get();
        assertEquals("Switch to Keyboard", title(dialog));
        // The enable step is shown only while an enable is pending and not yet done.
        helper.showEnableStep(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        helper.pendingEnable = true;
        helper.showEnableStep(app);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("extra_step", 0));
    }
}
