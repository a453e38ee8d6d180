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
     * Shows the input method's window, as the system does when the editor asks for the keyboard,
     * so that the input view is attached and shown.
     */
    public void showWindow() {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        ime.showWindow(true);
        idle();
    }

    /**
     * From now on records, by method name, the requests the input method makes to the system's
     * input method manager (hideMySoftInput, setInputMethodAndSubtype...), and answers them.
     */
    public java.util.List<String> recordSystemRequests() {
        final java.util.List<String> requests = new java.util.ArrayList<>();
        Object ops = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {com.android.internal.inputmethod.IInputMethodPrivilegedOperations.class},
                (proxy, method, args) -> {
                    requests.add(method.getName());
                    Object last = args != null && args.length > 0 ? args[args.length - 1] : null;
                    if (last instanceof java.util.concurrent.CompletableFuture) {
                        ((java.util.concurrent.CompletableFuture<Object>) last).complete(Boolean.FALSE);
                    }
                    return null;
                });
        ((com.android.internal.inputmethod.InputMethodPrivilegedOperations) org.robolectric.util.ReflectionHelpers
                .getField(ime, "mPrivOps")).set((com.android.internal.inputmethod.IInputMethodPrivilegedOperations) ops);
        return requests;
    }

    public String text() {
        return edit.getText().toString();
    }

    /**
     * Copies text to the system clipboard, and lets the keyboard's clipboard hear of it (it
     * listens to the clipboard of the first application of the test run).
     */
    public static void copy(String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", text));
        com.bralerix.helper.ClipboardManager.getInstance().onPrimaryClipChanged();
        idle();
    }

    /** Waits for the input core's worker thread, which makes the suggestions, and idles. */
    public static void waitForSuggestions() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The first view under root, root included, that passes the test, shown or not; or null. */
    public static View find(View root, java.util.function.Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
