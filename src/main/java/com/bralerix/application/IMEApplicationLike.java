/*
 * Runs process-wide startup and memory callbacks on top of the Tinker loader's application
 * delegate. When the base context attaches, it installs MultiDex and then sets up and installs the
 * patch manager. onCreate records the singleton and initializes AppContext, then stops there in
 * the accessibility, Qzxd and Qzone processes. Any other process goes on to build the main-thread
 * handler, ServiceManager, Firebase, global, ad, GDPR and intelligent-feature components, and on
 * Android O or later registers its broadcast receivers. The handler and ServiceManager accessors
 * only return usable values once onCreate has passed the process check.
 */
package com.bralerix.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.bralerix.ad.manager.AdManager;
import com.bralerix.firebase.FirebaseManager;
import com.bralerix.global.GlobalManager;
import com.bralerix.helper.GdprManager;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.ProcessUtils;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.intellijent.IntelligentManager;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.InstallReceiver;
import com.bralerix.receiver.ThemeEmojiSoundAPKEnableReceiver;
import com.bralerix.tinker.TinkerManager;
import com.bralerix.tinker.listener.TinkerPatchListener;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * IMEApplicationLike
 */
public class IMEApplicationLike extends DefaultApplicationLike {
    /**
     * Created in onCreate only past the process check, so it stays null before onCreate and in the
     * auxiliary processes; isNewUserFirstOpen and isUpgradeApp dereference it.
     */
    private ServiceManager mServiceManager;
    /**
     * Also null in the auxiliary processes; initBroadcastReceiver passes it as the thread for the
     * install referrer receiver, so it must be set before that call.
     */
    private Handler mMainHandler;
    /**
     * Built lazily by getFirebaseJobDispatcher.
     */
    private FirebaseJobDispatcher mFirebaseJobDispatcher;
    /**
     * Set at the start of onCreate in every process; getInstance returns null until then.
     */
    private static IMEApplicationLike sInstance;

    public IMEApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    protected static IMEApplicationLike getInstance() {
        return sInstance;
    }

    /**
     * Registers the package, install referrer and theme enable receivers.
     */
    private void initBroadcastReceiver() {
        // Package added/removed broadcasts carry a package: URI, so without the data scheme this
        // filter would match none of them.
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addDataScheme("package");
        getApplication().registerReceiver(new ApkMonitorReceiver(), pkgFilter);

        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("com.android.vending.INSTALL_REFERRER");
        // Only senders holding INSTALL_PACKAGES can deliver to this receiver, and its onReceive
        // runs on the main handler.
        getApplication().registerReceiver(new InstallReceiver(), installFilter,
                "android.permission.INSTALL_PACKAGES", getMainHandler());

        // This receiver listens for a single custom action instead of a system broadcast.
        IntentFilter demoeKeyboardFilter = new IntentFilter();
        demoeKeyboardFilter.addAction("com.kikaoem.oppo.realme.qisiemoji.inputmethod");
        getApplication().registerReceiver(new ThemeEmojiSoundAPKEnableReceiver(),
                demoeKeyboardFilter);
    }


    /**
     * Return a synchronized FirebaseJobDispatcher.
     *
     * @return {@link FirebaseJobDispatcher}
     */
    protected synchronized FirebaseJobDispatcher getFirebaseJobDispatcher() {
        // The synchronized modifier keeps two concurrent first calls from building two
        // dispatchers; later calls return the same instance.
        if (mFirebaseJobDispatcher == null) {
            mFirebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplication()));
        }
        return mFirebaseJobDispatcher;
    }

    /**
     * Return an application wide shared handler on main thread.
     */
    protected Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * Gets the context resources.
     *
     * @return resources
     */
    public Resources getResources() {
        return getApplication().getResources();
    }

    /**
     * Checks if it is the first time open.
     *
     * @return the boolean results.
     */
    protected boolean isNewUserFirstOpen() {
        return mServiceManager.isNewUserFirstOpen();
    }

    /**
     * Is upgrade app?
     */
    protected boolean isUpgradeApp() {
        return mServiceManager.isUpgradeApp();
    }

    /**
     * MultiDex is installed right after the base context attaches, so classes in secondary dex
     * files can be loaded by the calls that follow. TinkerManager receives this object before init
     * and install, and the patch log implementation is set before install.
     */
    @Override
    @TargetApi(14)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        TinkerManager.setApplicationLike(this);

        TinkerManager.init();
        TinkerManager.setEnabled(true);
        com.tencent.tinker.lib.tinker.TinkerInstaller.setLogIml(new TinkerPatchListener());
        TinkerManager.install(this);
        com.tencent.tinker.lib.tinker.Tinker.with(getApplication());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // AppContext is initialized before the process check, so it is available in the auxiliary
        // processes too, which skip everything after it.
        AppContext.init(getApplication());

        // Components are not initialized in the auxiliary processes.
        String processName = ProcessUtils.getProcessName(getApplication());
        // A null process name counts as the main process and gets full initialization.
        if (processName != null
                && (ProcessUtils.isAccessibilityServiceProcess(processName)
                || ProcessUtils.isQzxdProcess(processName)
                || ProcessUtils.isQzoneProcess(processName))) {
            return;
        }
        // The handler has to exist before initBroadcastReceiver, which hands it to
        // registerReceiver.
        mMainHandler = new Handler(Looper.getMainLooper());

        mServiceManager = new ServiceManager();
        mServiceManager.init(getApplication());

        FirebaseManager.getInstance().initialize(getApplication());

        GlobalManager.getInstance().init(getApplication());
        ServiceLocator serviceLocator = ServiceLocator.getInstance();

        Logger.log("addService fabric isAnonymousMode: "
                + GdprManager.getInstance().isAnonymousMode(getApplication()));
        // Anonymous mode is read here and again below; SERVICE_FABRIC is added to the locator only
        // when that mode is off.
        if (!GdprManager.getInstance().isAnonymousMode(getApplication())) {
            serviceLocator.addService(ServiceType.SERVICE_FABRIC);
        }

        serviceLocator.addService(ServiceType.SERVICE_SETTING);

        // Remote config is fetched only after FirebaseManager.initialize above.
        FirebaseManager.getInstance().fetchConfig();

        // init precedes preload on the same AdManager.
        AdManager.getInstance().init(getApplication());
        AdManager.getInstance().preload(getApplication());
        // A start outside anonymous mode runs the tasks that leaving it runs, the ads aside.
        if (!GdprManager.getInstance().isAnonymousMode(getApplication())) {
            GdprManager.getInstance().runNormalModeTasks(getApplication());
        }

        // Runtime registration happens only on API 26 (O) and later; below that, none of the three
        // receivers is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initBroadcastReceiver();
        }
        // sInstance is this object here, so this passes the same Application that getApplication
        // returns.
        IntelligentManager.init(sInstance.getApplication());

        Logger.log("App onCreate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Exceptions from Glide are logged and swallowed so they do not leave the memory callback.
        try {
            Glide.get(getApplication()).clearMemory();
        } catch (Exception e) {
            Logger2.logError(e, false);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // The system's trim level is passed straight to Glide, which decides how much of its
            // memory cache to drop.
            Glide.get(getApplication()).trimMemory(level);
        } catch (Exception e) {
            Logger2.logError(e, false);
        }
    }
}
