package com.bralerix;

import static org.robolectric.Shadows.shadowOf;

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

import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;
import com.bralerix.subtype.LanguageSwitchManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
    private int lastSelStart;
    private int lastSelEnd;

    private KeyboardHost(int inputType) {
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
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
        layOut();
    }

    /** Lays the input view out on a 1080 px wide window, as a frame does. */
    private void layOut() {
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
     * Makes the language of this locale the current one, as the language list does; one the list
     * doesn't offer is added. The input engines follow at the next input start.
     */
    public static void useLanguage(String locale) {
        LanguageDataManager languages = LanguageDataManager.getInstance();
        InputSubtype subtype = languages.findByLocale(locale);
        LanguageSwitchManager.getInstance().switchSubtype(subtype != null ? subtype : new InputSubtype(locale));
    }

    /**
     * Sets the keyboard services up anew for this test's application: ServiceLocator and
     * AppContext keep them in static fields for the process, which outlives one test's app here.
     */
    public static void freshServices(Context app) {
        AppContext.init(app);
        ((Map<?, ?>) ReflectionHelpers.getField(ServiceLocator.getInstance(), "services")).clear();
    }

    /**
     * Shows the input method's window, as the system does when the editor asks for the keyboard:
     * the input view is attached to a window and shown (pagers fill, popups get a window token).
     */
    public KeyboardHost showWindow() {
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        ime.showWindow(true);
        idle();
        return this;
    }

    /** The first view under root, depth first, that matches; hidden views count too. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view on the keyboard's window that shows this text or has it as its description. */
    public View find(String text) {
        return find(inputView.getRootView(), view ->
                text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())
                || view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()));
    }

    public KeyboardView keyboard() {
        return BoardManager.getKeyboardView();
    }

    /** Taps the key with this code on the keyboard view. */
    public void tap(int code) {
        tap(keyboard(), code, 0, 0);
    }

    /**
     * Taps where the key with this code shows on the window, after a frame's layout: the touch
     * goes into the input view and reaches whatever view lies there, as a finger's does.
     */
    public void touch(int code) {
        layOut();
        int left = 0;
        int top = 0;
        for (View view = keyboard(); view != inputView; view = (View) view.getParent()) {
            left += view.getLeft();
            top += view.getTop();
        }
        tap(inputView, code, left, top);
    }

    private void tap(View target, int code, int left, int top) {
        for (Key key : keyboard().getKeyboard().getKeys()) {
            if (key.getCode() == code) {
                float x = left + key.getX() + key.getWidth() / 2f;
                float y = top + key.getY() + key.getHeight() / 2f;
                target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /**
     * Waits for the pop check of the input board's last start and closes the pops it showed over
     * the keys, as the user does before typing.
     */
    public static void closePops() {
        KeyboardPanelController board = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
        settle(() -> board == null || !board.isWaitingShow.get());
        com.bralerix.popup.PopupManager.getInstance().dismissAll();
        com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance().dismissAll();
    }

    /** Taps each character's key in turn. */
    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            tap(text.charAt(i));
        }
    }

    /** The words of the suggestions the keyboard got last. */
    public static List<String> suggestions() {
        SuggestedWords words = InputManager.getInstance().getLastSuggestion();
        List<String> list = new ArrayList<>();
        for (int i = 0; words != null && i < words.size(); i++) {
            list.add(words.getWord(i));
        }
        return list;
    }

    /**
     * Reports the editor's selection and composing region to the input method, as Android does
     * after each change of them.
     */
    public void reportSelection() {
        android.text.Editable text = edit.getText();
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        ime.onUpdateSelection(lastSelStart, lastSelEnd, start, end,
                android.view.inputmethod.BaseInputConnection.getComposingSpanStart(text),
                android.view.inputmethod.BaseInputConnection.getComposingSpanEnd(text));
        lastSelStart = start;
        lastSelEnd = end;
        idle();
    }

    /**
     * The user moves on to a new editor of the activity: input finishes on the old one and
     * starts on the new one, with the keyboard shown.
     */
    public EditText moveTo(int inputType) {
        EditText next = new EditText(activity);
        next.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        InputConnection ic = next.onCreateInputConnection(info);
        ime.getInputMethod().startInput(ic, info);
        ime.onStartInputView(info, false);
        idle();
        return next;
    }

    /**
     * From now on records, by method name, the requests the input method makes to the system's
     * input method manager (hideMySoftInput, setInputMethodAndSubtype...), and answers them.
     */
    public List<String> recordSystemRequests() {
        final List<String> requests = new ArrayList<>();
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
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The app puts this text in the field, the cursor at its end: Android tells the input method
     * of the new selection.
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
     * the privacy consent that network use waits for in the builds that ask for it.
     */
    public static void useBackend(Context app, okhttp3.mockwebserver.MockWebServer server) throws Exception {
        pointBackendAt(app, server);
        com.bralerix.helper.GdprManager.getInstance().onPrivacyPopDismiss(app);
    }

    /**
     * Points the app's backend client at this server. Under the client's lock: a client that the
     * app's start is building meanwhile, with the address before, is dropped.
     */
    public static void pointBackendAt(Context app, okhttp3.mockwebserver.MockWebServer server) throws Exception {
        pointBackendAt(app, server.url("/").toString());
    }

    public static void pointBackendAt(Context app, String address) throws Exception {
        synchronized (com.bralerix.request.RequestManager.class) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(com.bralerix.request.RequestManager.PREF_BASE_URL, address).commit();
            java.lang.reflect.Field instance = com.bralerix.request.RequestManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The device's contacts provider: each contact's name, times contacted, last time contacted, starred. */
    public static class ContactsProvider extends android.content.ContentProvider {
        private static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int i = 0; i < ROWS.size(); i++) {
                Object[] row = ROWS.get(i);
                cursor.addRow(projection.length == 1 ? new Object[]{i}
                        : new Object[]{i, row[0], row[1], row[2], row[3]});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }

        /** Makes this, with no contacts, the device's contacts provider. */
        public static void install() {
            ROWS.clear();
            Robolectric.setupContentProvider(ContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        }

        public static void add(String name, int timesContacted, long lastContacted, int starred) {
            ROWS.add(new Object[]{name, timesContacted, lastContacted, starred});
        }
    }

    /** Whether something was written to the log under this tag with this text in it. */
    public static boolean logged(String tag, String text) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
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

    /**
     * Moves the main looper's clock on, 50 ms a step, while the input method's worker threads
     * (suggestions, learning, model loads) run, until done holds or 5 s have passed.
     */
    public static boolean settle(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /**
     * Lets 300 ms pass on the main looper's clock, in steps with short real pauses, so that work
     * posted with a delay to background threads (the suggestion worker) and back runs.
     */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }
}
