package com.bralerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * The keyboard as Android runs it, for tests: the input method started on an EditText of an
 * activity, its input view laid out, and taps on the keyboard view's own keys.
 */
public final class KeyboardHost {
    public final Activity activity;
    public final EditText edit;
    public final EditorInfo editorInfo = new EditorInfo();
    public final ServiceController<LatinIME> service;
    public final LatinIME ime;
    public final View inputView;

    private KeyboardHost(int inputType) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        edit = new EditText(activity);
        edit.setInputType(inputType);
        activity.setContentView(edit);
        edit.requestFocus();
        InputConnection ic = edit.onCreateInputConnection(editorInfo);
        service = Robolectric.buildService(LatinIME.class).create();
        ime = service.get();
        InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, editorInfo);
        inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        ime.onStartInputView(editorInfo, false);
        idle();
        inputView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, 1080, inputView.getMeasuredHeight());
    }

    /** Starts the keyboard on a plain text field. */
    public static KeyboardHost start() {
        return start(android.text.InputType.TYPE_CLASS_TEXT);
    }

    public static KeyboardHost start(int inputType) {
        return new KeyboardHost(inputType);
    }

    /** Enables and selects this keyboard in the system settings, as the user does. */
    public static void enableKeyboard(Context app) {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                LatinIME.class.getName(), "Keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    /**
     * The input method's window comes on the screen, as when the field asks for the keyboard:
     * its views count as shown (View.isShown).
     */
    public void showWindow() {
        ((View) inputView.getParent()).setVisibility(View.VISIBLE);
        activity.getWindowManager().addView(inputView.getRootView(), new android.view.WindowManager.LayoutParams());
        idle();
    }

    /** The view on the keyboard's window that shows this text or has it as its description. */
    public View find(String text) {
        return find(inputView.getRootView(), text);
    }

    private static View find(View view, String text) {
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public KeyboardView keyboard() {
        return BoardManager.getKeyboardView();
    }

    /** Taps the key with this code on the keyboard view. */
    public void tap(int code) {
        KeyboardView keyboard = keyboard();
        for (Key key : keyboard.getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                float x = key.getX() + key.getWidth() / 2f;
                float y = key.getY() + key.getHeight() / 2f;
                keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** Taps each character's key in turn. */
    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            tap(text.charAt(i));
        }
    }

    /**
     * The app puts this text in the field (the letter layout has no digits), the cursor at its
     * end: Android tells the input method of the new selection.
     */
    public void setText(String text) {
        int old = edit.getSelectionStart();
        edit.setText(text);
        edit.setSelection(text.length());
        ime.onUpdateSelection(old, old, text.length(), text.length(), -1, -1);
        idle();
    }

    public String text() {
        return edit.getText().toString();
    }

    /**
     * Points the app's backend (RequestManager, setting api_base_url) at this server, and gives
     * the privacy consent that network use waits for.
     */
    public static void useBackend(Context app, okhttp3.mockwebserver.MockWebServer server) throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(com.bralerix.request.RequestManager.PREF_BASE_URL, server.url("/").toString()).commit();
        java.lang.reflect.Field instance = com.bralerix.request.RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.bralerix.helper.GdprManager.getInstance().onPrivacyPopDismiss(app);
    }

    /** Waits up to 5 s for background work, running what it posts to the main thread meanwhile. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
