/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.tinker.Tinker (Tinker is not served). One
 * instance per process; it loads no patch.
 */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

public class Tinker {
    private static Tinker instance;

    private Tinker() {
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker();
        }
        return instance;
    }
}
