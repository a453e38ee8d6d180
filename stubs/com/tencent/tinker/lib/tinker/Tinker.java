/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.tinker.Tinker (Tinker is not served). One
 * instance per process, created for the application context; it loads no patch.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {
    private static Tinker instance;

    private final Context context;

    private Tinker(Context context) {
        this.context = context;
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
