/*
 * Robolectric tests of the app's start. Some check what the test application's own start left
 * behind: broadcast receivers, AppContext, the tracker, the remote config fetch and its stored
 * time. Others build a fresh IMEApplicationLike through startAgain(), which attaches the base
 * context and then calls onCreate, in the same order as a real start. Changes to the process name
 * and the package's version code show how the start treats an auxiliary process and an app
 * upgrade. tearDown puts the process name back.
 */
package com.bralerix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bralerix.KeyboardHost;
import com.bralerix.analytics.EventTracker;
import com.bralerix.firebase.FirebaseManager;
import com.bralerix.helper2.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's start as the manifest's application runs it: IMEApplication creates
 * IMEApplicationLike, which sets up the main process.
 */
@RunWith(RobolectricTestRunner.class)
public class IMEApplicationLikeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Only auxiliaryProcessStopsAfterPatchSetUp changes the process name, but it is reset
        // after every test.
        ShadowApplication.setProcessName(app.getPackageName());
    }

    private List<String> registeredActions() {
        List<String> actions = new ArrayList<>();
        // Collects the actions of every registered receiver's filter into one flat list, in
        // registration order.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            for (Iterator<String> it = wrapper.intentFilter.actionsIterator(); it.hasNext(); ) {
                actions.add(it.next());
            }
        }
        return actions;
    }

    private IMEApplicationLike startAgain() {
        // onBaseContextAttached runs before onCreate, as in a real start.
        IMEApplicationLike like = new IMEApplicationLike(app, 0, false, 0, 0, null);
        like.onBaseContextAttached(app);
        like.onCreate();
        return like;
    }

    @Test
    public void startRegistersReceiversTrackerFirebaseAndContext() {
        List<String> actions = registeredActions();
        assertTrue(actions.toString(), actions.contains(Intent.ACTION_PACKAGE_ADDED));
        assertTrue(actions.contains(Intent.ACTION_PACKAGE_REMOVED));
        assertTrue(actions.contains("com.android.vending.INSTALL_REFERRER"));
        // One receiver listens for an action named after the app's package.
        assertTrue(actions.contains("com.kikaoem.oppo.realme.qisiemoji.inputmethod"));

        assertSame(app, AppContext.getContext());
        assertNotNull(AppContext.getMainHandler());
        assertNotNull(EventTracker.getInstance());
        // The first start of a fresh install counts as a new user.
        assertTrue(AppContext.isNewUser());
        // Remote config fetched at start, its time kept, and the fetch reported to Firebase.
        assertNotNull(FirebaseManager.getInstance().getFirebaseConfig());
        // The fetch time is kept in preferences; it is what fetchConfig later compares against.
        assertTrue(PrefUtils.getLong(app, "pref_firebase_config_update_time", 0) > 0);
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event firebase_config_complete"));
    }

    @Test
    public void startOutsideAnonymousModeRunsTheNormalModeTasks() throws Exception {
        // This test's start scheduled the user-info job and asked no backend in vain.
        assertTrue(KeyboardHost.logged("GooglePlayDriver", "update_user_info_job"));
        assertTrue(KeyboardHost.logged("RemoteConfig", "start, enabled: true"));
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            KeyboardHost.pointBackendAt(app, server);
            startAgain();
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // takeRequest returns null after 5 s with no request, which ends the loop; the null
            // then fails the assertion below.
            while (request != null && !request.getPath().startsWith("/config/report?")) {
                request = server.takeRequest(5, TimeUnit.SECONDS);
            }
            assertNotNull("the report config is asked for", request);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void auxiliaryProcessStopsAfterPatchSetUp() {
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        // A process name with a suffix after the package name makes the start treat it as an
        // auxiliary process.
        ShadowApplication.setProcessName(app.getPackageName() + ":accessibility");
        IMEApplicationLike like = startAgain();
        assertNull(like.getMainHandler());
        // No receiver was added in that process, and its main handler was left unset.
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        // The app's handler is still there for the code that runs in that process.
        assertNotNull(AppContext.getMainHandler());
    }

    @Test
    public void secondStartTellsNewUserAndUpdateApart() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Raising the installed version code makes the next start see an upgrade; the start after
        // it sees the same version and reports none.
        info.versionCode++;
        IMEApplicationLike like = startAgain();
        assertFalse(like.isNewUserFirstOpen());
        assertTrue(like.isUpgradeApp());
        like = startAgain();
        assertFalse(like.isNewUserFirstOpen());
        assertFalse(like.isUpgradeApp());
        assertFalse(AppContext.isNewUser());
    }

    @Test
    public void firebaseConfigIsFetchedAtMostEveryThreeHours() {
        ShadowLog.clear();
        FirebaseManager.getInstance().fetchConfig();
        // The start fetched just now, so a fetch within the interval does nothing and logs
        // nothing.
        assertFalse(KeyboardHost.logged("FirebaseAnalytics", "event firebase_config_complete"));
        // Backdating the stored time by 4 hours (14,400,000 ms) puts it past the three-hour
        // interval, so the next fetch runs.
        PrefUtils.putLong(app, "pref_firebase_config_update_time", System.currentTimeMillis() - 4 * 3600 * 1000L);
        FirebaseManager.getInstance().fetchConfig();
        assertTrue(KeyboardHost.logged("FirebaseAnalytics", "event firebase_config_complete"));
    }
}
