package com.bralerix.application;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

/**
 * The manifest's application. As the hot-patch library's generated application does, it creates
 * IMEApplicationLike when the base context is attached and hands it the application's lifecycle.
 */
public class IMEApplication extends Application {
    /**
     * No patch loader runs before the application starts, so no patch flags, load check or load
     * result are handed on.
     */
    private static final int TINKER_FLAGS = 0;

    private IMEApplicationLike applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationLike = new IMEApplicationLike(this, TINKER_FLAGS, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), null);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }
}
