/*
 * Routes the hot-patch library's log calls into the app's logging: info messages go through
 * Logger, and errors go straight to the platform log under a tag shortened by Logger2.
 */
package com.bralerix.tinker.listener;

import android.util.Log;

import com.bralerix.helper2.Logger;
import com.bralerix.helper2.Logger2;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Writes the hot-patch library's messages to the app's log.
 */
public class TinkerPatchListener implements TinkerLog.TinkerLogImp {

    /**
     * With no arguments the text is returned unchanged, so a plain message holding a lone '%'
     * cannot make String.format throw.
     */
    private static String format(String format, Object... params) {
        return params == null || params.length == 0 ? format : String.format(format, params);
    }

    @Override
    public void i(String tag, String format, Object... params) {
        Logger.info(tag, format(format, params));
    }

    @Override
    public void e(String tag, String format, Object... params) {
        Log.e(Logger2.truncateTag(tag), format(format, params));
    }
}
