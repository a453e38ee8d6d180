/*
 * Stand-in for Tencent Tinker's com.tencent.tinker.lib.util.TinkerServiceInternals (Tinker is not
 * served): ends the app's patch process, the one named "<package>:patch".
 */
package com.tencent.tinker.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class TinkerServiceInternals {
    public static void killTinkerPatchServiceProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String patchProcess = context.getPackageName() + ":patch";
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (patchProcess.equals(info.processName)) {
                Process.killProcess(info.pid);
            }
        }
    }
}
