package com.bralerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.application.IMEApplication;
import com.bralerix.ui.PrimaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as the host: the Application from the manifest, the launcher
 * screen, then the input method on an editor, typing on the keyboard view's own keys.
 * Run it alone with: mvn -B test -Dtest=AppStartTest (it prints what it sees).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsShowsItsTilesAndTypesOnTheKeys() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IMEApplication);
        KeyboardHost.enableKeyboard(app);

        PrimaryActivity launcher = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        List<String> tiles = new ArrayList<>();
        collectTexts(launcher.getWindow().getDecorView(), tiles);
        System.out.println("Launcher shows: " + tiles);
        for (String tile : new String[] {"Themes", "Emoji", "Fonts", "Languages", "Settings"}) {
            assertTrue(tile + " in " + tiles, tiles.contains(tile));
        }

        KeyboardHost host = KeyboardHost.start();
        host.type("hello");
        System.out.println("Editor holds: " + host.text());
        assertEquals("hello", host.text());
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
