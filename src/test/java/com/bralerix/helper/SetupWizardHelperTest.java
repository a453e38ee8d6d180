/*
 * Walks the setup wizard as a user would, under Robolectric. The launcher sends a first-time user
 * to the wizard, and the wizard's title moves from the enable step to the switch step as the
 * shadow input method manager's state changes. A theme screen is offered the select step until
 * setup is done; after that the application can show a final step. Both tests begin with
 * resetFlags on the singleton helper, so flags left by one test do not decide the other. Steps
 * advance when the test re-runs part of the lifecycle, a pause and resume or a window focus
 * change, after changing what the input method manager reports.
 */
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
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.bralerix.KeyboardHost;
import com.bralerix.ui.PrimaryActivity;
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
 * The setup wizard's steps, from the launcher while the keyboard is not enabled and selected, and
 * from the theme screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SetupWizardHelper helper = SetupWizardHelper.getInstance();

    /**
     * Reads the step title shown by a wizard or step-dialog activity.
     */
    private static String title(Activity dialog) {
        return ((TextView) dialog.findViewById(R.id.setup_title)).getText().toString();
    }

    /**
     * Lists this package's LatinIME as installed and enabled. With only this, the wizard shows its
     * switch step rather than finishing.
     */
    private void enableOnly() {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "Keyboard", null);
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
    }

    @Test
    public void firstStartWalksThroughTheWizard() {
        helper.resetFlags();
        PrimaryActivity launcher = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        // With the keyboard neither enabled nor selected, the launcher finishes itself and starts
        // the wizard.
        assertTrue(launcher.isFinishing());
        Intent wizardIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SetupWizard2Activity.class.getName(), wizardIntent.getComponent().getClassName());

        ActivityController<SetupWizard2Activity> wizard = Robolectric.buildActivity(SetupWizard2Activity.class, wizardIntent).setup();
        assertEquals("Enable Keyboard", title(wizard.get()));
        wizard.get().findViewById(R.id.setup_action).performClick();
        // The enable step opens the system input method settings for a result, with request code
        // 1001.
        ShadowActivity.IntentForResult settings = shadowOf(wizard.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(1001, settings.requestCode);

        enableOnly();
        // Pause then resume makes the wizard read the input method state again, as coming back
        // from settings would.
        wizard.pause().resume();
        assertEquals("Switch to Keyboard", title(wizard.get()));
        KeyboardHost.enableKeyboard(app);
        // A window focus gain is what moves the wizard on here. Once the keyboard is selected, the
        // wizard finishes, records that it was shown and opens the launcher.
        wizard.get().onWindowFocusChanged(true);
        assertTrue(wizard.get().isFinishing());
        assertTrue(SetupWizardHelper.hasSetupWizardShown(app));
        assertEquals(PrimaryActivity.class.getName(),
                shadowOf(wizard.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeScreensOfferTheSelectStepUntilTheSetupIsDoneAndTheLastStepSaysReady() {
        // The launcher's bar and its enable step are in PrimaryActivityTest.
        helper.resetFlags();

        // A theme screen asks for the select step.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Before setup is done, a plain activity is offered the dialog. The step intent carries
        // extra_step 2.
        assertTrue(helper.shouldShowSetupDialog(screen));
        helper.showSelectStep(screen);
        Intent step = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, step.getIntExtra("extra_step", 0));
        ActivityController<SetupWizardDialogActivity> controller =
                Robolectric.buildActivity(SetupWizardDialogActivity.class, step).setup();
        KeyboardHost.enableKeyboard(app);
        // Resuming after the keyboard is enabled finishes the dialog and sets setupDone. After
        // that shouldShowSetupDialog is false and showSelectStep starts nothing.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertTrue(helper.setupDone);
        assertFalse(helper.shouldShowSetupDialog(screen));
        helper.showSelectStep(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The final step, from the application, says the keyboard is ready.
        helper.showFinalStep(app);
        Intent last = shadowOf(app).getNextStartedActivity();
        // The final step is started from the application context, not from an activity, so the
        // intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((last.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SetupWizardDialogActivity done = Robolectric.buildActivity(SetupWizardDialogActivity.class, last).setup().get();
        assertEquals("Keyboard is ready", title(done));
        // Unlike the select step, the ready step stays open.
        assertFalse(done.isFinishing());
    }
}
