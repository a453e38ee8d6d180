/*
 * Checks the guide panels that pop over the keyboard, shown through BoardManager on a keyboard
 * started by KeyboardHost. setUp enables and shows the keyboard, waits for suggestions and then
 * drains the activities the keyboard started by itself, so each test sees only what its guide
 * starts. open() shows a guide and checks that it sits in the pop container. The tests then click
 * buttons, press Back or let time pass on the main looper, and idle the looper before checking
 * that the board is gone.
 */
package com.bralerix.inputmethod.keyboard.ui.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.helper2.PermissionRequestActivity;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The guides that pop over the keyboard: to turn on smart reply, and the weather suggestion's
 * request for the location with its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideModulesTest {
    private Application app;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        KeyboardHost.enableKeyboard(app);
        KeyboardHost.start().showWindow();
        KeyboardHost.waitForSuggestions();
        // Each call takes one started activity off the queue, so the empty loop runs until none
        // remain.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the keyboard's own checks opened
        }
    }

    /**
     * Fails unless the board of this type is visible and its view is a direct child of the pop
     * container; returns the panel for further clicks.
     */
    private static Panel open(PanelType type) {
        BoardManager.showBoard(type);
        Panel guide = BoardManager.getBoard(type);
        assertTrue(guide.isVisible());
        assertSame(BoardManager.getPopContainer(), guide.view.getParent());
        return guide;
    }

    @Test
    public void smartReplyGuideTellsHowToTurnItOnAndCancelOrATapBesideTheButtonsOnlyClosesIt() {
        // Its OK button, which opens the accessibility settings, is in SmartReplyTest.
        Panel guide = open(PanelType.POP_SMART_REPLY_GUIDE);
        // The content must be string content3 formatted with the keyboard's own name.
        assertEquals(app.getString(R.string.smart_reply_guide_content3, app.getString(R.string.english_ime_name)),
                ((TextView) guide.view.findViewById(R.id.tv_content)).getText().toString());

        // Cancel, or a tap beside the buttons, only closes it.
        guide.view.findViewById(R.id.cancel).performClick();
        // The close takes effect only once the main looper runs, so the check follows an idle.
        KeyboardHost.idle();
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
        // The click goes to the guide's root view, beside its buttons; it must close the guide
        // just as Cancel did.
        open(PanelType.POP_SMART_REPLY_GUIDE).view.performClick();
        KeyboardHost.idle();
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
        // Neither way of closing may start an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weatherGuideAsksForTheLocationAndItsTipGoesAway() {
        Panel guide = open(PanelType.POP_WEATHER_SUGGESTION_GUIDE);
        guide.view.findViewById(R.id.btn_ok_weather_suggestion).performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        // OK must start the permission request activity with coarse and then fine location, in
        // that order, in the "permissions" array extra.
        assertEquals(PermissionRequestActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(java.util.Arrays.asList(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION), java.util.Arrays.asList(asked.getStringArrayExtra("permissions")));
        // Back returns true when the guide consumed it.
        assertTrue(BoardManager.onBackPressed());
        KeyboardHost.idle();
        assertNull(BoardManager.getBoard(PanelType.POP_WEATHER_SUGGESTION_GUIDE));

        open(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP);
        // 3.5 s of main looper time is run, and the tip must have removed itself within it.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertNull("the tip goes by itself", BoardManager.getBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP));
        // Unless the keyboard shows again meanwhile: then it stays until Back.
        open(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP);
        // onResume between the showing and the timeout keeps the tip; after 4 s it is still there,
        // and only Back removes it.
        BoardManager.onResume();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNotNull(BoardManager.getBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP));
        assertTrue(BoardManager.onBackPressed());
        KeyboardHost.idle();
        assertNull(BoardManager.getBoard(PanelType.POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP));
    }
}
