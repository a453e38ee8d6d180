/*
 * Checks the side padding the keyboard applies when the device reports the notch system feature.
 * With the feature, at least two views in the started input view, and a view passed to
 * applyKeyboardPadding, get 32 dp on left and right; without it they get none. GlobalManager.init
 * is re-run after each change of the feature so the new value is picked up. tearDown clears the
 * feature and re-inits, so later tests see a screen without a notch.
 */
package com.bralerix.helper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.KeyboardHost;
import com.bralerix.global.GlobalManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's side padding on a screen with a notch ("ear phone" screens), as the keyboard
 * panels apply it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPaddingUtilsTest {
    private static final String NOTCH = "com.oppo.feature.screen.heteromorphism";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Tests may turn the feature on, so it is cleared here before the manager is
        // re-initialised.
        shadowOf(app.getPackageManager()).setSystemFeature(NOTCH, false);
        GlobalManager.getInstance().init(app);
    }

    /**
     * Depth-first walk that collects every view, the root included, whose left and right padding
     * both equal left.
     */
    private static void collectPadded(View view, int left, List<View> out) {
        if (view.getPaddingLeft() == left && view.getPaddingRight() == left) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPadded(((ViewGroup) view).getChildAt(i), left, out);
            }
        }
    }

    @Test
    public void keyboardBarsKeepClearOfTheNotch() {
        shadowOf(app.getPackageManager()).setSystemFeature(NOTCH, true);
        GlobalManager.getInstance().init(app);
        // 32 dp in pixels: 32 at density 1.0 and 64 at 2.0. The cast drops any fraction, for
        // example 32 × 1.5 = 48.
        int side = (int) (32 * app.getResources().getDisplayMetrics().density);

        KeyboardHost host = KeyboardHost.start();
        List<View> padded = new ArrayList<>();
        collectPadded(host.inputView, side, padded);
        // Counts every matching view at any depth, so more than the two bars may match.
        assertTrue(padded.size() >= 2);

        View view = new View(app);
        KeyboardPaddingUtils.applyKeyboardPadding(app, view, true);
        assertEquals(side, view.getPaddingLeft());
        assertEquals(side, view.getPaddingRight());
        // The emoji layout sits above the bottom inset only when docked; the top stays clear.
        assertEquals(0, view.getPaddingTop());

        // With the feature off and the manager re-initialised, the same call resets the view to 0
        // on both sides.
        shadowOf(app.getPackageManager()).setSystemFeature(NOTCH, false);
        GlobalManager.getInstance().init(app);
        KeyboardPaddingUtils.applyKeyboardPadding(app, view, true);
        assertEquals(0, view.getPaddingLeft());
        assertEquals(0, view.getPaddingRight());
    }
}
