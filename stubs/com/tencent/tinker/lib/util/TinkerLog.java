/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.util.TinkerLog (Tinker is not served).
 * Messages go to the installed log implementation, or to logcat while none is installed.
 */
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public interface TinkerLogImp {
        void i(String tag, String format, Object... params);

        void e(String tag, String format, Object... params);
    }

    private static volatile TinkerLogImp imp;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    private static String format(String format, Object... params) {
        return params == null || params.length == 0 ? format : String.format(format, params);
    }

    public static void i(String tag, String format, Object... params) {
        if (imp != null) {
            imp.i(tag, format, params);
        } else {
            Log.i(tag, format(format, params));
        }
    }

    public static void e(String tag, String format, Object... params) {
        if (imp != null) {
            imp.e(tag, format, params);
        } else {
            Log.e(tag, format(format, params));
        }
    }
}
