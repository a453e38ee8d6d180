/*
 * Runs the upgrade client against a MockWebServer that records every request and answers the
 * check, report and apk paths. The check's answer comes from the check field, so a test can change
 * it between calls. setUp clears the helper singleton and three maps of the UpgradeManager
 * instance, starts the server, writes its address into the SDK preferences and reports a vivo
 * phone before enabling the keyboard and backend. Tests read the recorded traffic through first
 * and reported, and the callbacks through told, which next waits on one entry at a time.
 */
package com.vivo.upgrade.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralerix.KeyboardHost;
import com.bralerix.application.AppContext;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper.VivoUpgradeHelper;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.core.AppConfig;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.core.config.SdkConfig;
import com.vivo.upgrade.library.util.Md5Util;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The self-upgrade client on the vendor's phones: the check for a new version once the user has
 * accepted the terms, the hint over the keyboard, the checked download and the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the server's thread adds requests while the test thread iterates over
     * them.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * The apk's 15 bytes; offer announces this length and, by default, their MD5.
     */
    private final byte[] apk = "the new version".getBytes();
    /**
     * Volatile because the test thread changes it while the server's thread reads it; null makes
     * the check answer 500.
     */
    private volatile String check;

    @Before
    public void setUp() throws Exception {
        AppContext.init(app);
        ReflectionHelpers.setStaticField(VivoUpgradeHelper.class, "instance", null);
        // Emptying the state, info and future maps makes each test begin without entries an
        // earlier test left in the UpgradeManager instance.
        for (String name : new String[] {"stateMap", "upgradeInfoMap", "futureMap"}) {
            ReflectionHelpers.<Map<?, ?>>getField(UpgradeManager.SingletonHolder.INSTANCE, name).clear();
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                        if (request.getPath().startsWith("/upgrade/check")) {
                    return check == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(check);
                }
                if (request.getPath().startsWith("/upgrade/report")) {
                    return new MockResponse().setBody("{\"retcode\":0}");
                }
                if (request.getPath().startsWith("/apk/new.apk")) {
                    return new MockResponse().setBody(new Buffer().write(apk));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The default offer announces the true MD5 of apk, so a download of it passes the check.
        check = offer(Md5Util.bytesMd5(apk));
        ShadowBuild.setManufacturer("vivo");
        // commit writes synchronously, so the address is stored before the keyboard and backend
        // are set up.
        app.getSharedPreferences(SdkConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(SdkConfig.PREF_SERVER_URL, server.url("/").toString()).commit();
        KeyboardHost.enableKeyboard(app);
        KeyboardHost.useBackend(app, server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Offers version code 12 and name 2.0 for this package. The size is apk.length and the MD5 is
     * whatever the caller passes, which lets a test announce a wrong one.
     */
    private String offer(String md5) {
        return "{\"retcode\":0,\"message\":\"ok\",\"data\":{\"pkgName\":\"" + app.getPackageName()
                + "\",\"versionCode\":12,\"versionName\":\"2.0\",\"downloadUrl\":\"" + server.url("/apk/new.apk")
                + "\",\"apkSize\":" + apk.length + ",\"apkMd5\":\"" + md5 + "\",\"level\":1,\"notifyContent\":\"Faster typing\"}}";
    }

    /** The first request to a path that starts so, or null. */
    private RecordedRequest first(String path) {
        // Requests are scanned in recorded order, so with several matches the earliest one is
        // returned.
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(path)) {
                return request;
            }
        }
        return null;
    }

    private boolean reported(int event) {
        // The event is compared as text with the eventId query parameter, so reported(13) matches
        // /upgrade/report?eventId=13 but not a report without that parameter.
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith("/upgrade/report")
                    && String.valueOf(event).equals(request.getRequestUrl().queryParameter("eventId"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        // Accepting the terms starts the app's online services, the upgrade check among them.
        GdprManager.getInstance().setAcceptGdpr(app, true);
        VivoUpgradeHelper helper = VivoUpgradeHelper.getInstance();
        // await is asserted true, so the test fails here if no new version is found.
        assertTrue(KeyboardHost.await(helper::hasNewVersion));
        okhttp3.HttpUrl asked = first("/upgrade/check").getRequestUrl();
        assertEquals(app.getPackageName(), asked.queryParameter("pkgName"));
        // The app's own version code, 11, is sent; the offered 12 is above it.
        assertEquals("11", asked.queryParameter("verCode"));
        assertEquals("2.0", helper.getUpgradeInfo().getNewVerName());
        // The check is followed by a report with eventId 10.
        assertTrue(KeyboardHost.await(() -> reported(10)));

        // The next keyboard start shows the hint; its button downloads and installs.
        KeyboardHost host = KeyboardHost.start();
        assertTrue(KeyboardHost.await(() -> BoardManager.getBoard(PanelType.EXTRA_UPDATE) != null));
        View hint = BoardManager.getBoard(PanelType.EXTRA_UPDATE).view;
        hint.findViewById(R.id.btn_update).performClick();
        // peek leaves the intent queued. The wait holds out for an ACTION_VIEW intent, and
        // getNextStartedActivity then takes it.
        assertTrue(KeyboardHost.await(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction())));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through a content URI whose authority is the package name plus
        // ".upgrade", not as a file path.
        assertEquals("content://" + app.getPackageName() + ".upgrade/upgrade_external/" + app.getPackageName() + ".apk",
                install.getDataString());
        File saved = new File(AppConfig.apkDir, app.getPackageName() + ".apk");
        // The saved apk holds exactly the bytes the server sent.
        assertEquals(new String(apk), new String(java.nio.file.Files.readAllBytes(saved.toPath())));
        assertTrue(KeyboardHost.await(() -> reported(11) && reported(13)));
    }

    /** The codes and versions the listeners are told, in order. */
    private final List<String> told = new CopyOnWriteArrayList<>();
    private final Listener listener = new Listener();

    /**
     * Records each result callback as a line in told and ignores progress, so only results are
     * counted. A check with info adds its version code ("check 0 12"); one without info adds
     * nothing ("check 8").
     */
    private class Listener implements OnCheckUpgradeListener, OnDownloadListener, OnInstallListener {
        @Override
        public void onUpgradeResult(int code, AppUpgradeInfo info) {
            told.add("check " + code + (info == null ? "" : " " + info.getNewVerCode()));
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onDownloadResult(int code, String path) {
            told.add("download " + code + " " + path);
        }

        @Override
        public void onInstallResult(String packageName, boolean silentInstall) {
            told.add("install " + packageName);
        }
    }

    /**
     * The size is taken before the wait and the entry at that index returned, so each call gives
     * the first callback after it, not the latest; a test calls it once per callback it expects.
     */
    private String next() throws Exception {
        int before = told.size();
        assertTrue(KeyboardHost.await(() -> told.size() > before));
        return told.get(before);
    }

    @Test
    public void checkTellsWhetherThereIsANewVersion() throws Exception {
        VivoUpgradeClient.init(app);
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 0 12", next());
        check = "{\"retcode\":0,\"message\":\"ok\"}";
        VivoUpgradeClient.checkUpgrade(listener);
        // An answer with no data gives code 2 with an info of version 0. Below, a nonzero retcode
        // gives 3, and a 500 gives 8 with no info.
        assertEquals("check 2 0", next());
        check = "{\"retcode\":5,\"message\":\"busy\"}";
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 3 0", next());
        check = null;
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 8", next());
        // A download needs a check that found a version.
        VivoUpgradeClient.downloadApk("other.package", listener);
        // Downloading a package that no successful check has covered fails with code 4 and no
        // path.
        assertEquals("download 4 null", next());

        // Other phones do not check.
        ShadowBuild.setManufacturer("Google");
        // Clearing the log lets the /recommend wait below see only requests made after the
        // manufacturer change.
        requests.clear();
        // The recommendation fetch, the task before the upgrade check, is due again (the app's
        // start asked for it before the backend was this server).
        PrefUtils.remove(app, "pref_recommendation_last_fetch_time");
        GdprManager.getInstance().setAcceptGdpr(app, true);
        // The recommendation request shows the online start-up tasks ran, yet the helper stays
        // uninitialised on a phone of this make.
        assertTrue(KeyboardHost.await(() -> first("/recommend") != null));
        assertFalse(VivoUpgradeHelper.getInstance().isInitialized());
    }

    @Test
    public void downloadMustMatchTheAnnouncedMd5AndADownloadedApkIsNotFetchedAgain() throws Exception {
        VivoUpgradeClient.init(app);
        // An MD5 that the served bytes do not have.
        check = offer("0123456789abcdef0123456789abcdef");
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 0 12", next());
        VivoUpgradeClient.downloadApk(app.getPackageName(), listener);
        assertEquals("download 8 null", next());
        File saved = new File(AppConfig.apkDir, app.getPackageName() + ".apk");
        // The failed download leaves neither the apk nor its .tmp file and sends no report 13.
        assertFalse(saved.exists() || new File(saved.getPath() + ".tmp").exists() || reported(13));

        check = offer(Md5Util.bytesMd5(apk));
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 0 12", next());
        VivoUpgradeClient.downloadApk(app.getPackageName(), listener);
        // With the true MD5 the download succeeds with code 0 and the saved path.
        assertEquals("download 0 " + saved.getPath(), next());
        assertTrue(KeyboardHost.await(() -> reported(13)));

        // The helper's next check finds the apk in place: the button installs it at once.
        requests.clear();
        VivoUpgradeHelper helper = VivoUpgradeHelper.getInstance();
        helper.initSdk(app);
        assertTrue(KeyboardHost.await(helper::hasNewVersion));
        helper.onClickUpdate(app);
        assertTrue(KeyboardHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        // No request under /apk/ followed the clear, so the saved file was installed without a
        // second fetch.
        assertNull(first("/apk/"));
    }

    @Test
    public void anInstalledUpgradeIsReportedOnceAndItsApkRemoved() throws Exception {
        // Installed version 5 and mounted external storage are set before init, and the apk is
        // written in place before the install call.
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionCode = 5;
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).installPackage(info);
        VivoUpgradeClient.init(app);
        File saved = new File(AppConfig.apkDir, app.getPackageName() + ".apk");
        saved.getParentFile().mkdirs();
        java.nio.file.Files.write(saved.toPath(), apk);
        // Installing remembers the version it replaces.
        VivoUpgradeClient.installApk(app.getPackageName(), listener);
        assertEquals("install " + app.getPackageName(), next());

        // Raising the installed code from 5 to 9 makes the next check find the upgrade done: it
        // reports event 14 and removes the apk.
        info.versionCode = 9;
        shadowOf(app.getPackageManager()).installPackage(info);
        // This answer carries no data, so no new version is offered.
        check = "{\"retcode\":0,\"message\":\"ok\"}";
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 2 0", next());
        assertTrue(KeyboardHost.await(() -> reported(14)));
        assertFalse(saved.exists());
        requests.clear();
        VivoUpgradeClient.checkUpgrade(listener);
        assertEquals("check 2 0", next());
        // A fixed 200 ms pause, because the absence of a report cannot be awaited; a second report
        // 14 arriving in that time fails the test.
        Thread.sleep(200);
        assertFalse(reported(14));
    }
}
