package com.bralerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.IMEApplication;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.ui.PrimaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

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
        enableAndSelectKeyboard(app);

        PrimaryActivity launcher = Robolectric.buildActivity(PrimaryActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        List<String> tiles = new ArrayList<>();
        collectTexts(launcher.getWindow().getDecorView(), tiles);
        System.out.println("Launcher shows: " + tiles);
        for (String tile : new String[] {"Themes", "Emoji", "Fonts", "Languages", "Settings"}) {
            assertTrue(tile + " in " + tiles, tiles.contains(tile));
        }

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(host);
        host.setContentView(edit);
        KeyboardView keyboard = startKeyboardOn(edit);
        for (char c : "hello".toCharArray()) {
            tap(keyboard, c);
        }
        System.out.println("Editor holds: " + edit.getText());
        assertEquals("hello", edit.getText().toString());
    }

    private static void enableAndSelectKeyboard(Context app) {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                LatinIME.class.getName(), "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    /** Starts the input method on the editor as Android does, and lays its view out. */
    static KeyboardView startKeyboardOn(EditText edit) {
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = edit.onCreateInputConnection(editorInfo);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, editorInfo);
        View inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        ime.onStartInputView(editorInfo, false);
        ShadowLooper.idleMainLooper();
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, 1080, inputView.getMeasuredHeight());
        return BoardManager.getKeyboardView();
    }

    static void tap(KeyboardView keyboard, int code) {
        for (Key key : keyboard.getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                float x = key.getX() + key.getWidth() / 2f;
                float y = key.getY() + key.getHeight() / 2f;
                keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no key " + code);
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
