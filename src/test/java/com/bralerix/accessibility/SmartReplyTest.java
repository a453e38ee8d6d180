/*
 * Tests for the keyboard's Smart Reply support in the messaging app, driven through KeyboardHost.
 * They cover the guide pop offered when input starts there, the guide screen it leads to, and when
 * Smart Reply counts as on. That depends on this app's IMEAccessibilityService being named in
 * ENABLED_ACCESSIBILITY_SERVICES, the keyboard setting, and portrait orientation. Further tests
 * check that the accessibility service logs the message texts of a conversation tree and how
 * TalkBack hover works on keys and suggestions. Tests share state through Settings.Secure,
 * KeyboardSettings and the ServiceLocator singleton, so freshProcess runs before each one.
 */
package com.bralerix.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.widget.SuggestionView;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Smart Reply for the messaging app: the guide the keyboard offers there, the guide screen, the
 * accessibility service that reads the conversation; and the TalkBack hover helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartReplyTest {
    /**
     * serviceId is the "package/class" form of this app's service, the form the tests write into
     * the enabled-services setting and the form it must match.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final String serviceId =
            new ComponentName(app, IMEAccessibilityService.class).flattenToString();

    @Before
    public void freshProcess() {
        // Only the Smart Reply entry is dropped from the locator's map; settings and other
        // services created earlier in the process stay cached.
        AppContext.init(app);
        // As in a new process, the keyboard creates its Smart Reply service anew.
        ReflectionHelpers.<Map<?, ?>>getField(ServiceLocator.getInstance(), "services")
                .remove(ServiceType.SERVICE_SMART_REPLY);
    }

    /**
     * Imitates the system starting input in an editor of packageName, calling onStartInput before
     * onStartInputView as Android does. It then moves the main looper 400 ms on, so the keyboard's
     * delayed posts, such as showing the guide pop, run before the caller checks.
     */
    private static void startInput(KeyboardHost host, String packageName) {
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        info.inputType = InputType.TYPE_CLASS_TEXT;
        host.ime.onStartInput(info, false);
        host.ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /**
     * The setting holds enabled services separated by colons. Notifying its URI is what lets the
     * keyboard's observers react, and the idle then runs the callbacks they post.
     */
    private void enableAccessibilityService(String value) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value);
        app.getContentResolver().notifyChange(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), null);
        KeyboardHost.idle();
    }

    @Test
    public void keyboardOffersTheGuideOnceInTheMessagingAppAndItsScreenLeadsToTheSettings() {
        KeyboardHost.enableKeyboard(app);
        KeyboardHost host = KeyboardHost.start();
        // An editor of any package other than the messaging app gets no guide.
        startInput(host, "com.example.notes");
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));

        startInput(host, "com.whatsapp");
        assertNotNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
        // Showing the guide records it as shown, which is what limits it to one offer.
        assertTrue(KeyboardSettings.isSmartReplyQuickGuideShown());

        // The OK button closes the pop and starts two activities, checked below in the order the
        // shadow returns them.
        BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE).view.findViewById(R.id.btn_ok).performClick();
        assertNull(BoardManager.getBoard(PanelType.POP_SMART_REPLY_GUIDE));
        // The latest first: the guide screen over the accessibility settings.
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getAction());
        assertEquals(SmartReplyAccessibilityGuideActivity.class.getName(), guide.getComponent().getClassName());

        SmartReplyAccessibilityGuideActivity screen =
                Robolectric.buildActivity(SmartReplyAccessibilityGuideActivity.class, guide).setup().get();
        // The guide screen shows its dialog after start-up, so the looper is moved on before the
        // latest dialog is fetched.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        // The dialog names this keyboard to the user, taken from the english_ime_name string.
        assertTrue(text, text.contains(app.getString(R.string.english_ime_name)));
        dialog.dismiss();
        KeyboardHost.idle();
        // Dismissing the dialog finishes the guide screen itself.
        assertTrue(screen.isFinishing());

        // The user turns the service on: the keyboard remembers it, and offers no guide again.
        enableAccessibilityService("com.other/.Reader:" + serviceId);
        // The service id is the second entry here, so a match is not tied to the first position in
        // the list.
        assertTrue(KeyboardSettings.isSmartReplyEnabledOnce());
        assertTrue(AccessibilityNodeUtils.isSmartReplyEnabled());
        SmartReplyService service = (SmartReplyService) ServiceLocator.getService(ServiceType.SERVICE_SMART_REPLY);
        EditorInfo whatsapp = new EditorInfo();
        whatsapp.packageName = "com.whatsapp";
        assertFalse(service.shouldShowGuide(whatsapp));
    }

    @Test
    public void guideIsNotOfferedInLandscapeOrWhenAlreadyShownOrWithSmartReplyOn() {
        KeyboardHost.enableKeyboard(app);
        KeyboardHost.start();
        SmartReplyService service = (SmartReplyService) ServiceLocator.getService(ServiceType.SERVICE_SMART_REPLY);
        EditorInfo whatsapp = new EditorInfo();
        whatsapp.packageName = "com.whatsapp";
        EditorInfo other = new EditorInfo();
        // Only the exact package "com.whatsapp" qualifies, not a package that merely starts with
        // it.
        other.packageName = "com.whatsapp.w4b";
        assertTrue(service.shouldShowGuide(whatsapp));
        assertFalse(service.shouldShowGuide(other));
        // A malformed entry in the setting is skipped, and no service on yet.
        enableAccessibilityService("not-a-component");
        assertFalse(KeyboardSettings.isSmartReplyEnabledOnce());
        assertTrue(service.shouldShowGuide(whatsapp));

        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(service.shouldShowGuide(whatsapp));
        // Back in portrait, the shown flag alone turns the guide off in the next check.
        RuntimeEnvironment.setQualifiers("+port");
        KeyboardSettings.setSmartReplyQuickGuideShown();
        assertFalse(service.shouldShowGuide(whatsapp));
    }

    @Test
    public void smartReplyIsOnOnlyWithThisAppsServiceAndTheSettingInPortrait() {
        // The setting service that holds the Smart Reply switch; no service is enabled in the
        // secure setting yet.
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        settings.setSmartReply(true);
        assertFalse(AccessibilityNodeUtils.isAccessibilityServiceEnabled());
        // Another package's class of the same name does not count.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.other/" + IMEAccessibilityService.class.getName() + "::garbage");
        assertFalse(AccessibilityNodeUtils.isAccessibilityServiceEnabled());
        // A junk entry before the service id does not stop the match.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "garbage:" + serviceId);
        assertTrue(AccessibilityNodeUtils.isSmartReplyEnabled());
        // With both the setting and the service on in portrait, Smart Reply is enabled and
        // available.
        assertTrue(AccessibilityNodeUtils.isSmartReplyAvailable());
        settings.setSmartReply(false);
        assertFalse(AccessibilityNodeUtils.isSmartReplyEnabled());
        settings.setSmartReply(true);
        // Landscape alone turns both checks false, though the setting and the service are still
        // on.
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(AccessibilityNodeUtils.isSmartReplyEnabled());
        assertFalse(AccessibilityNodeUtils.isSmartReplyAvailable());
    }

    /**
     * Builds a test node tree: the shadow's addChild links each child under node, so a service
     * walking the tree finds them.
     */
    private static AccessibilityNodeInfo node(CharSequence className, CharSequence text, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    /**
     * A content-change event whose source node is set through the shadow, since a real event gets
     * its source from the system.
     */
    private static AccessibilityEvent event(String packageName, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(packageName);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        return event;
    }

    @Test
    public void accessibilityServiceReadsTheOpenConversationOfTheMessagingApp() {
        IMEAccessibilityService service = Robolectric.buildService(IMEAccessibilityService.class).create().get();
        // The service and the setting are both turned on first, or the event below would be
        // ignored.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceId);
        ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING)).setSmartReply(true);
        // Clearing the log lets the counts below start from zero.
        ShadowLog.clear();

        AccessibilityNodeInfo title = node("android.widget.TextView", "Anna");
        AccessibilityNodeInfo list = node("android.support.v7.widget.RecyclerView", null,
                node("android.widget.LinearLayout", null, node("android.widget.TextView", "Hi there"),
                        node("android.widget.TextView", "10:02")),
                node("android.widget.LinearLayout", null, node("android.widget.TextView", "See you")));
        // The root is built only to give title and list a common parent. The event's source is the
        // title, yet the expected log holds the list's texts, which are reached through this
        // shared parent.
        node("android.widget.FrameLayout", null, title, list);
        service.onAccessibilityEvent(event("com.whatsapp", title));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmartReplyServiceHelper");
        assertEquals(1, logs.size());
        // Only the message texts of each row appear; the first row's "10:02" does not.
        assertTrue(logs.get(0).msg, logs.get(0).msg.endsWith("{[Hi there]---- [See you]---- }"));

        // Other apps, a missing package and smart reply turned off are left alone.
        service.onAccessibilityEvent(event("com.example.chat", list));
        service.onAccessibilityEvent(event(null, list));
        ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING)).setSmartReply(false);
        service.onAccessibilityEvent(event("com.whatsapp", list));
        // Still one entry: none of the three events above added to the log.
        assertEquals(1, ShadowLog.getLogsForTag("SmartReplyServiceHelper").size());
    }

    @Test
    public void talkBackReadsHoveredKeysAndSuggestionsAndTypesOnLift() {
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With touch exploration on, the keyboard handles hover events as TalkBack's touch input.
        shadowOf(manager).setEnabled(true);
        shadowOf(manager).setTouchExplorationEnabled(true);
        KeyboardHost.enableKeyboard(app);
        KeyboardHost host = KeyboardHost.start();
        KeyboardView keyboard = host.keyboard();
        // Takes the last key whose code is 'h'; the test fails with a null pointer if the layout
        // has none.
        Key h = null;
        for (Key key : keyboard.getKeyboard().getKeys()) {
            if (key.getCode() == 'h') {
                h = key;
            }
        }
        float x = h.getX() + h.getWidth() / 2f;
        float y = h.getY() + h.getHeight() / 2f;
        // Enter, a 1 px move within the same key, then exit: the sequence a finger makes exploring
        // and lifting on one key.
        keyboard.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_ENTER, x, y));
        keyboard.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_MOVE, x + 1, y));
        keyboard.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_EXIT, x, y));
        KeyboardHost.idle();
        List<AccessibilityEvent> sent = shadowOf(manager).getSentAccessibilityEvents();
        int announced = 0;
        for (AccessibilityEvent e : sent) {
            if (e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT && e.getText().toString().equals("[h]")) {
                announced++;
            }
        }
        // Exactly one announcement, so moving within the same key does not repeat it.
        assertEquals(1, announced);
        // Lifting off the key, the hover exit, typed its letter into the field.
        assertEquals("h", host.text());

        // The suggestion strip: each word is a node TalkBack reads, and its click picks the word.
        SuggestionView strip = new SuggestionView(host.activity);
        ((ViewGroup) host.edit.getParent()).addView(strip, new ViewGroup.LayoutParams(300, 40));
        strip.layout(0, 0, 300, 40);
        strip.setSuggestions(Arrays.asList("hello", "help", "hi"));
        final CharSequence[] picked = new CharSequence[1];
        strip.setOnItemClickListener(item -> picked[0] = item.getText());
        AccessibilityNodeProvider provider = strip.getAccessibilityNodeProvider();
        // The provider's virtual view ids follow the word order, so id 1 is the second word.
        assertEquals("help", provider.createAccessibilityNodeInfo(1).getText().toString());
        strip.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_ENTER, 150, 20));
        strip.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_EXIT, 150, 20));
        // Hovering alone reads a word but does not pick it.
        assertNull(picked[0]);
        // A click action on virtual view 1 goes to the item listener, as a TalkBack double tap
        // does.
        provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null);
        assertEquals("help", picked[0]);
    }

    /**
     * Both timestamps are the current uptime. The touchscreen source marks the event as coming
     * from touch exploration, which the views above are asked to handle.
     */
    private static MotionEvent hover(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        return event;
    }
}
