package com.bralerix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bralerix.KeyboardHost;
import com.bralerix.helper2.PermissionRequestActivity;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.common.config.FeatureFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The OPPO system-update offer, as the keyboard panel checks for it and asks to show it. This
 * host has no OPPO update service, so no update is ever found and no dialog is given.
 */
@RunWith(RobolectricTestRunner.class)
public class OppoUpgradeDialogTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final OppoUpgradeDialog oppo = OppoUpgradeDialog.getInstance();

    @After
    public void tearDown() {
        FloatKeyboardMode.getInstance().setMode(0);
        FeatureFlags.multiWindowSupported = true;
    }


    @Test
    public void updateIsCheckedOnceADayInPortrait() {
        RuntimeEnvironment.setQualifiers("land");
        assertFalse(oppo.checkForUpgrade(app));
        assertFalse(PrefUtils.hasKey(app, "pref_oppo_upgrade_check_time"));

        RuntimeEnvironment.setQualifiers("port");
        assertFalse(oppo.checkForUpgrade(app));
        assertTrue(KeyboardHost.logged("Keyboard", "SupportSauUpdate false"));
        assertTrue(PrefUtils.getLong(app, "pref_oppo_upgrade_check_time", 0) > 0);
        ShadowLog.clear();
        assertFalse(oppo.checkForUpgrade(app));
        assertTrue(KeyboardHost.logged("Keyboard", "check time f"));

        // Shown three times: offered again only after a week.
        PrefUtils.remove(app, "pref_oppo_upgrade_check_time");
        PrefUtils.putInt(app, "pref_show_oppo_upgrade_time_11", 3);
        PrefUtils.putLong(app, "pref_show_oppo_upgrade_time", System.currentTimeMillis() - 2 * DAY);
        ShadowLog.clear();
        oppo.checkForUpgrade(app);
        assertFalse(KeyboardHost.logged("Keyboard", "time & count ok"));
        PrefUtils.putInt(app, "pref_show_oppo_upgrade_time_11", 2);
        oppo.checkForUpgrade(app);
        assertTrue(KeyboardHost.logged("Keyboard", "time & count ok"));
    }

    @Test
    public void floatingKeyboardAsksForStorageBeforeTheOffer() {
        PrefUtils.putLong(app, "pref_oppo_upgrade_check_time", 1L);
        oppo.tryShowUpgradeDialog(app);
        // Docked: not now, and the next check is not held back.
        assertFalse(PrefUtils.hasKey(app, "pref_oppo_upgrade_check_time"));
        assertNull(shadowOf(app).getNextStartedActivity());

        FloatKeyboardMode.getInstance().setMode(1);
        // This host's window manager answers a docked side of 0, which reads as split screen.
        FeatureFlags.multiWindowSupported = false;
        oppo.tryShowUpgradeDialog(app);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(1, PrefUtils.getInt(app, "pref_show_oppo_request_storage_permission_time_11", 0));
        // Asked again a day later, and after three times only weekly.
        oppo.tryShowUpgradeDialog(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        PrefUtils.putLong(app, "pref_show_oppo_request_storage_permission_time", System.currentTimeMillis() - 2 * DAY);
        oppo.tryShowUpgradeDialog(app);
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
        PrefUtils.putInt(app, "pref_show_oppo_request_storage_permission_time_11", 3);
        PrefUtils.putLong(app, "pref_show_oppo_request_storage_permission_time", System.currentTimeMillis() - 2 * DAY);
        oppo.tryShowUpgradeDialog(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Granted: the offer is asked of the update service, which has none here.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        oppo.tryShowUpgradeDialog(app);
        assertNull(oppo.getDialog());
        assertFalse(PrefUtils.hasKey(app, "pref_show_oppo_upgrade_time"));

        // The request screen asks the system, and counts what the user grants.
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        String[] storage = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, storage[0]);
        request.onRequestPermissionsResult(0, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(request.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("Koala").stream()
                .filter(item -> item.msg.contains("permission/granted/tech")).count());
    }
}
