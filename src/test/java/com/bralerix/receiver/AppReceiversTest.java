/*
 * Sends broadcasts through the Robolectric application and checks what the receivers leave behind:
 * stored preferences, logged analytics lines, toasts, keyboard settings and the pack lists held by
 * ThemePackageTracker and EmojiPackageManager. send idles the main looper after each broadcast, so
 * the receivers have run before the assertions. The screen-off test registers GdprManager's
 * receiver itself and resets its lockScreenReceiver field at the end. The package tests check
 * which package names each tracker accepts, and that removing the emoji pack in use moves the
 * emoji style off it.
 */
package com.bralerix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.bralerix.KeyboardHost;
import com.bralerix.helper.EmojiPackageManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.ThemePackageTracker;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.model.app.Emoji;
import com.common.config.FeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The broadcasts the app registers for at its start (and GDPR's screen-off receiver), sent as
 * the system or another app sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiversTest {
    /**
     * The action that emoji, sound and theme packs broadcast to announce themselves; it equals the
     * app's own package name.
     */
    private static final String ENABLE_ACTION = "com.kikaoem.oppo.realme.qisiemoji.inputmethod";
    private final Application app = RuntimeEnvironment.getApplication();


    private void send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sent with INSTALL_PACKAGES as the receiver permission, so only receivers that hold it get
     * the referrer.
     */
    private void sendReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer),
                "android.permission.INSTALL_PACKAGES");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void installReferrerIsKeptAndReported() {
        // The referrer is stored as received, and its event and campaign appear in the analytics
        // log lines.
        sendReferrer("utm_source=store&utm_campaign=spring");
        assertEquals("utm_source=store&utm_campaign=spring", PrefUtils.getString(app, "pref_install_referrer"));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event install_referrer"));
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "utm_campaign=spring"));
        assertTrue(KeyboardHost.logged("Koala", "install/referrer/tech"));
        // The first referrer stays.
        sendReferrer("utm_source=other");
        assertEquals("utm_source=store&utm_campaign=spring", PrefUtils.getString(app, "pref_install_referrer"));
    }

    @Test
    public void emojiAndSoundPacksAnnounceThemselves() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // An emoji pack names itself and its package: a toast names it and the emoji style
        // switches to that package.
        send(new Intent(ENABLE_ACTION).putExtra("emojiname", "Cute").putExtra("emojipackname", "com.emoji.ikeyboard.emoji.cute"));
        assertEquals("Cute enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("com.emoji.ikeyboard.emoji.cute", settings.getEmojiStyle());

        // Sound starts off so that the check below shows the broadcast turning it on.
        settings.setSoundOn(false);
        send(new Intent(ENABLE_ACTION).putExtra("soundpackname", "com.ikeyboard.sound.drum"));
        assertEquals("Sound enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("com.ikeyboard.sound.drum", KeyboardSettings.getKeyboardKeySoundName(app, null));
        assertTrue(settings.isSoundOn());

        // A theme package that is not installed: told, but nothing is applied.
        send(new Intent(ENABLE_ACTION).putExtra("themepackname", "com.ikeyboard.theme.missing"));
        assertEquals("Theme enabled", ShadowToast.getTextOfLatestToast());
        // Any other package is ignored.
        send(new Intent(ENABLE_ACTION).putExtra("emojipackname", "com.example.other"));
        // Three toasts in all, for emoji, sound and theme; the unknown package adds none.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void screenOffRestartsTheAppOnce() throws Exception {
        // Registered here before the broadcast, since the test exercises this receiver directly.
        GdprManager.getInstance().registerScreenOffReceiver();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // The receiver kills its own process; ShadowProcess records the kill instead of doing it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // An alarm in the future is set to bring the app back.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The receiver is gone after the first screen-off.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // Still one alarm, so the second screen-off scheduled nothing.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm starts the app again through RestartReceiver.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // The restart is counted in the log.
        assertTrue(KeyboardHost.logged("Koala", "core/core_count_restart_app/count"));
        // The process would be gone with its state; here the next tests share it.
        Field receiver = GdprManager.class.getDeclaredField("lockScreenReceiver");
        receiver.setAccessible(true);
        receiver.set(GdprManager.getInstance(), null);
    }

    @Test
    public void installedAndRemovedPackagesKeepThePackListsCurrent() {
        // Package broadcasts carry the package name in a package: URI, as the system sends them.
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.theme.blue")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.emoji.ikeyboard.emoji.cats")));
        assertTrue(ThemePackageTracker.getInstance().getInstalledThemePackages().contains("com.ikeyboard.theme.blue"));
        // An Emoji with only pkgName set is expected to be found by contains in the list.
        Emoji cats = new Emoji();
        cats.pkgName = "com.emoji.ikeyboard.emoji.cats";
        assertTrue(EmojiPackageManager.getInstance().getEmojis().contains(cats));

        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // The style is set to this pack first, so the removal can be seen to reset it.
        settings.setEmojiStyle("com.emoji.ikeyboard.emoji.cats");
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ikeyboard.theme.blue")));
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.emoji.ikeyboard.emoji.cats")));
        assertFalse(ThemePackageTracker.getInstance().getInstalledThemePackages().contains("com.ikeyboard.theme.blue"));
        assertFalse(EmojiPackageManager.getInstance().getEmojis().contains(cats));
        // The removed pack was the emoji style: back to the default.
        assertFalse("com.emoji.ikeyboard.emoji.cats".equals(settings.getEmojiStyle()));
    }

    @Test
    public void packListsKnowBothPackageFamilies() {
        ThemePackageTracker themes = ThemePackageTracker.getInstance();
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.theme.red")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.emoji.ikeyboard.theme.red")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.theme.petal.one")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.red")));
        // Listed exactly once; the other three names, a different prefix, an extra name segment
        // and an unrelated package, are not theme packages.
        assertEquals(1, Collections.frequency(themes.getInstalledThemePackages(), "com.ikeyboard.theme.red"));
        assertFalse(themes.getInstalledThemePackages().contains("com.emoji.ikeyboard.theme.red"));
        assertFalse(themes.getInstalledThemePackages().contains("com.ikeyboard.theme.petal.one"));
        assertFalse(themes.getInstalledThemePackages().contains("com.example.red"));

        EmojiPackageManager emojis = EmojiPackageManager.getInstance();
        int before = emojis.getEmojis().size();
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.emoji.dogs")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.emoji.ikeyboard.emoji.dogs")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ikeyboard.emoji.sticker.dogs")));
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.dogs")));
        // Of the four names only one joins the emoji list.
        assertEquals(before + 1, emojis.getEmojis().size());

        // The emoji screen lists the built-in styles first: Default, then System unless turned off.
        assertEquals("Default", emojis.getStyleEmojis().get(0).pkgName);
        assertEquals(4, emojis.getStyleEmojis().get(0).type);
        assertEquals("System", emojis.getStyleEmojis().get(1).pkgName);
        // A static flag, restored in finally so that later tests see the System style again.
        FeatureFlags.systemStyleEnabled = false;
        try {
            assertEquals(1, emojis.getStyleEmojis().size());
            assertEquals("Default", emojis.getStyleEmojis().get(0).pkgName);
        } finally {
            FeatureFlags.systemStyleEnabled = true;
        }
    }
}
