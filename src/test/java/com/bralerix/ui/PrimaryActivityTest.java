/*
 * Covers the launcher, PrimaryActivity: the first run through the setup wizard and back, its
 * tiles, the warning bar and setup steps shown while the keyboard is not enabled, and push intents
 * that open a page. Tests build the launcher, read the intent it started, and build that screen
 * with StoreHost.openNext. setUp resets the setup flags each time because SetupWizardHelper's
 * state outlives a test; the launcher helper marks setup as shown first.
 */
package com.bralerix.ui;

import static com.bralerix.ui.StoreHost.openNext;
import static com.bralerix.ui.StoreHost.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.inputmethod.latin.setup.SetupWizard2Activity;
import com.android.inputmethod.latin.setup.SetupWizardDialogActivity;
import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper.SetupWizardHelper;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;



@RunWith(RobolectricTestRunner.class)
public class PrimaryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AppContext is initialised with this test's Application, and the setup wizard flags are
        // cleared so that each test chooses whether setup has been shown.
        AppContext.init(app);
        SetupWizardHelper.getInstance().resetFlags();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunGoesThroughTheSetupWizardAndBackWithThePushData() {
        // pub_id and open_page form the push; they must survive the trip through the setup wizard.
        Intent launch = PrimaryActivity.createIntent(app).putExtra("pub_id", 7).putExtra("open_page", 3);
        // Android runs no more of an activity that finishes in onCreate.
        PrimaryActivity launcher = Robolectric.buildActivity(PrimaryActivity.class, launch).create().get();
        assertTrue(launcher.isFinishing());
        // The controller is kept so the wizard can be paused and resumed after the keyboard is
        // enabled.
        ActivityController<? extends Activity> wizardController = startNext(launcher);
        Activity wizard = wizardController.get();
        assertTrue(wizard instanceof SetupWizard2Activity);
        assertTrue(text(wizard, R.id.setup_title), text(wizard, R.id.setup_title).contains("Enable"));

        KeyboardHost.enableKeyboard(app);
        // The wizard rechecks on resume: with the keyboard enabled, it finishes and records that
        // setup was shown.
        wizardController.pause().resume();
        assertTrue(wizard.isFinishing());
        assertTrue(SetupWizardHelper.hasSetupWizardShown(app));
        // The launcher comes back with the push, which opens the online emoji.
        Activity back = openNext(wizard);
        assertTrue(back instanceof PrimaryActivity);
        // The restarted launcher carries the push, and page 3 opens the Emoji screen.
        Activity emoji = openNext(back);
        assertEquals("Emoji", emoji.getTitle().toString());
    }

    private PrimaryActivity launcher(Intent intent) {
        // Marks setup as shown before building, so the launcher opens its own screen instead of
        // starting the wizard.
        SetupWizardHelper.markSetupWizardShown(app);
        return Robolectric.buildActivity(PrimaryActivity.class, intent).setup().get();
    }

    /**
     * Reads the setup step the launcher asked for; 0 would mean the intent had no step extra.
     */
    private static int stepOf(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupWizardDialogActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("extra_step", 0);
    }

    @Test
    public void eachTileOpensItsScreen() {
        KeyboardHost.enableKeyboard(app);
        PrimaryActivity launcher = launcher(PrimaryActivity.createIntent(app));
        assertEquals(View.GONE, launcher.findViewById(R.id.warning_bar).getVisibility());
        // tiles and titles are parallel arrays: each tile's click is followed by building the
        // started screen and checking its title.
        int[] tiles = {R.id.home, R.id.theme, R.id.emoji, R.id.font, R.id.sound, R.id.language, R.id.settings};
        String[] titles = {"Home", "Themes", "Emoji", "Fonts", "Sound", "Languages", "Settings"};
        for (int i = 0; i < tiles.length; i++) {
            launcher.findViewById(tiles[i]).performClick();
            Activity screen = openNext(launcher);
            assertEquals(titles[i], screen.getTitle().toString());
        }
        // The personal dictionary tile hands off to the system's user dictionary settings.
        launcher.findViewById(R.id.personal_dictionary).performClick();
        assertEquals(android.provider.Settings.ACTION_USER_DICTIONARY_SETTINGS,
                shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void keyboardNotEnabledShowsTheBarAndTheSetupStepsInsteadOfTheScreens() {
        // setUp does not enable the keyboard, so this launcher sees it disabled.
        ActivityController<PrimaryActivity> controller = Robolectric.buildActivity(PrimaryActivity.class);
        SetupWizardHelper.markSetupWizardShown(app);
        PrimaryActivity launcher = controller.setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.warning_bar).getVisibility());
        assertTrue(text(launcher, R.id.warning_bar_text).contains("not enabled"));
        launcher.findViewById(R.id.warning_bar).performClick();
        // The bar leads to step 1 of the setup dialog.
        assertEquals(1, stepOf(launcher));
        // The tiles show the last step; home still opens.
        launcher.findViewById(R.id.theme).performClick();
        assertEquals(3, stepOf(launcher));
        launcher.findViewById(R.id.home).performClick();
        // Home opens the category page even while the keyboard is disabled.
        assertEquals(CategoryActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // After 3 s the enable step comes by itself, once; not after the user has left.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, stepOf(launcher));
        // After a pause and resume, the timed step does not fire again, so nothing more is
        // started.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        KeyboardHost.enableKeyboard(app);
        // Once the keyboard is enabled, resuming hides the warning bar.
        controller.pause().resume();
        assertEquals(View.GONE, launcher.findViewById(R.id.warning_bar).getVisibility());
    }

    @Test
    public void pushLinksOpenTheirPages() {
        KeyboardHost.enableKeyboard(app);
        // Each row is open_page, theme_key, title and the expected screen title; page 28 uses the
        // title extra as its screen title.
        Object[][] pushes = {{2, null, null, "Themes"}, {3, null, null, "Emoji"}, {4, null, null, "Fonts"},
                {22, null, null, "Sound"}, {28, "love", "Love themes", "Love themes"}};
        for (Object[] push : pushes) {
            Intent intent = PrimaryActivity.createIntent(app).putExtra("pub_id", 9).putExtra("open_page", (int) push[0])
                    .putExtra("theme_key", (String) push[1]).putExtra("title", (String) push[2]);
            // launcher() marks setup as shown, so each push opens its page directly.
            Activity page = openNext(launcher(intent));
            assertEquals(push[3], page.getTitle().toString());
        }
        // A theme push opens the theme list and, over it, that theme's page.
        Activity themes = openNext(launcher(PrimaryActivity.createIntent(app).putExtra("pub_id", 9)
                .putExtra("open_page", 5).putExtra("theme_key", "ocean")));
        // Page 5 opens the theme list first, which then starts the detail page for the key, with
        // "notify" as its source.
        Intent detail = shadowOf(themes).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("notify", detail.getStringExtra("key_source"));
        // Without its key, or without pub_id, a push opens nothing.
        assertNull(shadowOf(launcher(PrimaryActivity.createIntent(app).putExtra("pub_id", 9).putExtra("open_page", 5)))
                .getNextStartedActivity());
        assertNull(shadowOf(launcher(PrimaryActivity.createIntent(app).putExtra("open_page", 3)))
                .getNextStartedActivity());
    }
}
