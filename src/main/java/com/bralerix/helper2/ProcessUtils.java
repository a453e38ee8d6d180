package com.bralerix.helper2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Names of this app's processes. Besides the main one, the app runs auxiliary processes whose
 * names end in ":accessibility", ":qzxd" and ":qzone".
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * The current process's name, or null when the system does not tell it.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isAccessibilityServiceProcess(String processName) {
        return processName != null && processName.endsWith(":accessibility");
    }

    public static boolean isQzxdProcess(String processName) {
        return processName != null && processName.endsWith(":qzxd");
    }

    public static boolean isQzoneProcess(String processName) {
        return processName != null && processName.endsWith(":qzone");
    }
}
