package com.bralerix.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

/**
 * Static access to the application context and to the shared objects IMEApplicationLike holds.
 */
public final class AppContext {
    private static volatile Context sContext;

    private AppContext() {
    }

    /**
     * Set by IMEApplicationLike as the application starts.
     */
    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context get() {
        return getContext();
    }

    public static Context getInstance() {
        return getContext();
    }

    /**
     * The application's main-thread handler; in the auxiliary processes, where the application
     * creates none, a handler on the main looper.
     */
    public static Handler getMainHandler() {
        IMEApplicationLike app = IMEApplicationLike.getInstance();
        Handler handler = app != null ? app.getMainHandler() : null;
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static FirebaseJobDispatcher getJobDispatcher() {
        return IMEApplicationLike.getInstance().getFirebaseJobDispatcher();
    }

    public static boolean isNewUser() {
        return IMEApplicationLike.getInstance().isNewUserFirstOpen();
    }
}
