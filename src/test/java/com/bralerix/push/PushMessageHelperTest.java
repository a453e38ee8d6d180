/*
 * Feeds JSON push payloads to PushMessageHelper, either directly or through the messaging service
 * declared in the manifest, and checks what reaches the notification manager and what
 * PushMessageDb keeps. The helper works on its own executor and posts to the main looper, so every
 * receive waits for an empty task on that executor and then idles the main looper before any
 * assertion. Each payload names a trigger condition: trigger 101 posts at once in these tests,
 * while the other triggers used store the message until a payload that carries only that push id
 * arrives. Stored messages are looked up by the pubId inside their JSON.
 */
package com.bralerix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bralerix.application.AppContext;
import com.bralerix.ui.CategoryActivity;
import com.bralerix.ui.PrimaryActivity;

import com.bralerix.KeyboardHost;
import com.bralerix.helper2.PrefUtils;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Push messages as the app receives them (PushMessageHelper.registerMessage), posted at once or
 * stored until their trigger (checkSavedMessage).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager nm;
    private PushMessageHelper helper;

    @Before
    public void setUp() throws Exception {
        // Each test has a new application: the singletons that hold the old one are dropped.
        AppContext.init(app);
        ReflectionHelpers.setStaticField(PushMessageHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PushMessageDb.class, "instance", null);
        nm = app.getSystemService(NotificationManager.class);
        // The helper is fetched only after both fields are cleared, so getInstance builds a new
        // one on this test's application.
        helper = PushMessageHelper.getInstance();
    }

    /**
     * Hands a message in as the app's message entry gets it (or only its push id, the trigger of
     * stored messages), and waits for the helper's queue and what it posts to the main thread.
     */
    private void receive(int pushId, String data) throws Exception {
        // messageId and pubId here derive from pushId only to make them unique; the ids that are
        // stored and posted come from the pubId field inside data.
        PushMessageHelper.PushPayload payload = new PushMessageHelper.PushPayload();
        payload.pushId = pushId;
        payload.messageId = "m" + pushId;
        payload.pubId = "p" + pushId;
        payload.messageData = "{\"data\":{" + data + "}}";
        // A null data marks a trigger: checkSavedMessage looks for messages stored under this push
        // id instead of registering a new one.
        if (data == null) {
            helper.checkSavedMessage(payload);
        } else {
            helper.registerMessage(payload);
        }
        waitForQueue();
    }

    private void waitForQueue() throws Exception {
        // Reads the helper's private executor by reflection and waits on an empty task's future,
        // so work queued ahead of it has been taken up; idling the main looper then runs what that
        // work posted back.
        ReflectionHelpers.<ExecutorService>getField(helper, "executor").submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    private void trigger(int pushId) throws Exception {
        receive(pushId, null);
    }

    /**
     * Builds a notification message body (msgType 1) with the given pubId and trigger. extra is
     * spliced right after trigCondition, so it must begin with a comma. targetType 3 is the target
     * that the first test follows to the emoji store.
     */
    private static String notification(int pubId, int trig, String extra) {
        return "\"pubId\":" + pubId + ",\"msgType\":1,\"trigCondition\":" + trig + extra
                + ",\"content\":{\"notification\":{\"title\":\"Title " + pubId + "\",\"subTitle\":\"Sub\","
                + "\"targetInfo\":{\"targetType\":3}}}";
    }

    /** The time window from now + from to now + to seconds, in the server's format. */
    static String window(long from, long to) {
        // Local time with the US locale, to whole seconds; for example, window(-60, 3600) runs
        // from a minute ago to an hour ahead.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        long now = System.currentTimeMillis();
        // from and to are in seconds, multiplied by 1000 to add to the millisecond clock.
        return ",\"startTime\":\"" + format.format(new java.util.Date(now + from * 1000))
                + "\",\"endTime\":\"" + format.format(new java.util.Date(now + to * 1000)) + "\"";
    }

    private List<Notification> posted() {
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void messagesArePostedAtOnceOrAtTheirTrigger() throws Exception {
        // Trigger 101 with no time window, so it is posted on receipt.
        receive(1, notification(11, 101, ""));
        assertEquals(1, posted().size());
        Notification shown = posted().get(0);
        assertEquals("Title 11", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The intent saved in the notification's PendingIntent carries the pubId as pub_id.
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(11, target.getIntExtra("pub_id", 0));
        // Tapping it opens the emoji store through the launcher screen.
        KeyboardHost.enableKeyboard(app);
        Robolectric.buildActivity(PrimaryActivity.class, target).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Skips any other activities that the launcher screen starts until it reaches
        // CategoryActivity.
        while (opened != null && !opened.getComponent().getClassName().equals(CategoryActivity.class.getName())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(app.getString(R.string.title_emoji), opened.getStringExtra("extra_title"));

        // Trigger 7 with a delay of 5 s: stored until the trigger, then posted 5 s later, once.
        receive(7, notification(12, 7, ",\"trigDelay\":5" + window(-60, 3600)));
        // Stored but not posted: the count stays at the first message's one.
        assertEquals(1, posted().size());
        assertNotNull(PushMessageDb.getInstance().findMessage(12));
        trigger(7);
        assertEquals(1, posted().size());
        // The 5 s trigDelay passes on the main looper's clock, not the real clock.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, posted().size());
        assertNotNull(shadowOf(nm).getNotification(12));
        // The stored copy is deleted once the message is posted, which is why the second trigger
        // adds nothing.
        assertNull(PushMessageDb.getInstance().findMessage(12));
        trigger(7);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, posted().size());
    }

    @Test
    public void theManifestsMessagingServiceHandsMessagesAndTriggersOn() throws Exception {
        // Resolving the messaging action within the app's own package finds the service that the
        // manifest declares.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        assertEquals(PushMessagingService.class.getName(), service.serviceInfo.name);
        // The extras mirror a delivered message: its id and the messageData JSON as a string.
        message.putExtra("google.message_id", "m1");
        message.putExtra("messageData", "{\"data\":{" + notification(50, 4, window(-60, 3600)) + "}}");
        // create and then startCommand run the service as the system does on delivery;
        // waitForQueue then drains the work the service handed to the helper.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        waitForQueue();
        assertNotNull(PushMessageDb.getInstance().findMessage(50));
        // Trigger 4 is not 101, so the message is only stored.
        assertEquals(0, posted().size());

        // A message that only names the trigger posts the message saved for it.
        Intent trigger = new Intent(message.getAction()).putExtra("pushId", "4");
        // pushId is passed as a string extra, the form the service receives.
        Robolectric.buildService(PushMessagingService.class, trigger).create().startCommand(0, 2);
        waitForQueue();
        assertEquals("Title 50", shadowOf(nm).getNotification(50).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void invalidMessagesAreNeitherShownNorStored() throws Exception {
        String window = window(-60, 3600);
        // Trigger 9 is not fired until the end of this test, so valid messages stay in the store
        // meanwhile.
        receive(9, notification(20, 9, window));
        PushMessage stored = PushMessageDb.getInstance().findMessage(20);
        assertEquals("Title 20", stored.title);
        // The same pubId again (1006) leaves the stored message as it was.
        receive(9, notification(20, 9, window).replace("Title 20", "Other"));
        assertEquals("Title 20", PushMessageDb.getInstance().findMessage(20).title);
        // A removal (msgType 4) deletes it.
        receive(9, "\"pubId\":20,\"msgType\":4");
        assertNull(PushMessageDb.getInstance().findMessage(20));

        // No trigger (1007), a web target without address (1010), an upgrade target that is no
        // version (1011), an unknown type (1014), picture messages without pictures (1015) or
        // with an address that is no web address (1016), an ended window (1017).
        receive(9, notification(21, 0, window));
        receive(9, notification(22, 9, window).replace("\"targetType\":3", "\"targetType\":6"));
        receive(9, notification(23, 9, window).replace("\"targetType\":3", "\"targetType\":8,\"targetValue\":\"x\""));
        receive(9, notification(24, 9, window).replace("\"msgType\":1", "\"msgType\":5"));
        receive(9, notification(25, 9, window).replace("\"msgType\":1", "\"msgType\":6"));
        receive(9, notification(26, 9, window).replace("\"msgType\":1", "\"msgType\":7")
                .replace("\"title\"", "\"icon\":\"ftp://host/a.png\",\"title\""));
        receive(9, notification(27, 9, window(-7200, -3600)));
        // Trigger 101 messages would be posted rather than stored, so these two invalid ones are
        // checked by the empty notification list at the end.
        receive(101, notification(28, 101, "").replace("\"msgType\":1", "\"msgType\":6"));
        // Not JSON at all; it must be dropped without breaking later work on the queue.
        receive(101, "not json");
        // pubIds 21 to 27 are the rejected messages under trigger 9; 20 was already deleted above.
        for (int pubId = 21; pubId <= 27; pubId++) {
            assertNull("pubId " + pubId, PushMessageDb.getInstance().findMessage(pubId));
        }
        // Firing trigger 9 posts nothing, which also shows that nothing else was stored under it.
        trigger(9);
        assertEquals(0, posted().size());
    }

    @Test
    public void storedMessagesWaitForTheirConditions() throws Exception {
        // Push switched off: only a forced message is shown.
        PrefUtils.putBoolean(app, "pref_push_key", false);
        // With push off, an ordinary message for immediate posting is dropped.
        receive(101, notification(30, 101, ""));
        assertEquals(0, posted().size());
        receive(101, notification(31, 101, "").replace("\"subTitle\"", "\"force\":1,\"subTitle\""));
        assertNotNull(shadowOf(nm).getNotification(31));
        PrefUtils.putBoolean(app, "pref_push_key", true);

        // kbActive 1 wants this keyboard to be the current one; network 1 wants Wi-Fi.
        String window = window(-60, 3600);
        // Stored under trigger 5. The first firing fails kbActive, and the message stays stored,
        // since enabling the keyboard and firing again posts it.
        receive(5, notification(32, 5, window + ",\"preCondition\":{\"kbActive\":1}"));
        trigger(5);
        assertNull(shadowOf(nm).getNotification(32));
        KeyboardHost.enableKeyboard(app);
        trigger(5);
        assertNotNull(shadowOf(nm).getNotification(32));
        receive(6, notification(33, 6, window + ",\"preCondition\":{\"network\":1}"));
        trigger(6);
        assertNull(shadowOf(nm).getNotification(33));
        // 34 is stored after 33 under the same trigger 6.
        receive(6, notification(34, 6, window + ",\"preCondition\":{\"network\":2}"));
        trigger(6);
        // Only the first stored message of a trigger is looked at.
        assertNull(shadowOf(nm).getNotification(34));

        // A message whose window has ended by the time it is due is deleted, not shown.
        receive(8, notification(35, 8, window(-60, 2)));
        Thread.sleep(2500);
        trigger(8);
        assertNull(shadowOf(nm).getNotification(35));
        assertNull(PushMessageDb.getInstance().findMessage(35));
    }

    @Test
    public void builtinMessagesSetRedDotsAndPicturesAreDownloaded() throws Exception {
        // msgType 3 with a builtin of type 2 sets red dots instead of posting. Each named flag
        // goes to state 1, and an unnamed one stays at 0.
        receive(101, "\"pubId\":40,\"msgType\":3,\"content\":{\"builtin\":{\"type\":2,"
                + "\"redDots\":{\"kbTheme\":1,\"menuCoolfont\":1}}}");
        assertEquals(1, RedDotInfo.getState(RedDotInfo.RedDotType.RD_KB_THEME));
        assertEquals(1, RedDotInfo.getState(RedDotInfo.RedDotType.RD_MENU_COOLFONT));
        assertEquals(0, RedDotInfo.getState(RedDotInfo.RedDotType.RD_MENU_STYLE));
        assertEquals(0, posted().size());

        MockWebServer server = new MockWebServer();
        // Serves each .png path with a body naming that path, delayed by 300 ms so the downloads
        // are still running when the next message arrives; every other path gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith(".png")
                        ? new MockResponse().setBody("picture " + request.getPath()).setBodyDelay(300, TimeUnit.MILLISECONDS)
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            // A message that targets the recommendation asks for its config at once.
            KeyboardHost.useBackend(app, server);
            receive(101, notification(42, 101, "").replace("\"targetType\":3", "\"targetType\":50"));
            // await polls until the server has seen the config request.
            assertTrue(KeyboardHost.await(() -> server.getRequestCount() == 1));
            assertTrue(server.takeRequest().getPath().startsWith("/recommend/configs?"));
            // The picture addresses point at the mock server; /missing answers 404, so img3 is not
            // saved.
            String icon = server.url("/icon.png").toString();
            String img2 = server.url("/two.png").toString();
            String missing = server.url("/missing").toString();
            // msgType 7 with icon, img2 and img3 is a picture message; its notification appears
            // only after the delayed downloads, hence the await below.
            receive(101, notification(41, 101, "").replace("\"msgType\":1", "\"msgType\":7")
                    .replace("\"title\"", "\"icon\":\"" + icon + "\",\"img2\":\"" + img2
                            + "\",\"img3\":\"" + missing + "\",\"title\""));
            // Another message while the pictures download: each keeps its own notification.
            receive(101, notification(43, 101, ""));
            assertTrue(KeyboardHost.await(() -> shadowOf(nm).getNotification(41) != null));
            assertEquals("Title 43", shadowOf(nm).getNotification(43).extras.getString(Notification.EXTRA_TITLE));
            // Pictures are saved under files/push with the name pubId_field, for example 41_icon.
            File dir = new File(app.getFilesDir(), "push");
            assertEquals("picture /icon.png", new String(Files.readAllBytes(new File(dir, "41_icon").toPath())));
            assertEquals("picture /two.png", new String(Files.readAllBytes(new File(dir, "41_img2").toPath())));
            assertFalse(new File(dir, "41_img3").exists());
            Notification shown = shadowOf(nm).getNotification(41);
            // The picture message is shown through a custom layout view.
            assertEquals(R.layout.layout_notify_type_3, shown.contentView.getLayoutId());
        } finally {
            // Shut down in finally so that a failing assertion does not leave the server running.
            server.shutdown();
        }
    }
}
