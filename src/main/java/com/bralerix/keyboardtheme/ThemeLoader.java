/*
 * Collects the usable theme packs as ApkTheme objects. loadPacks first takes each folder under the
 * packs directory as a downloaded pack, then each package that ThemePackageTracker reports as an
 * installed theme app, and keeps only those whose loadTheme succeeds. loadAsync runs that scan on
 * one background thread and delivers the list on the main thread.
 */
package com.bralerix.keyboardtheme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bralerix.helper.ThemePackageTracker;
import com.bralerix.keyboardtheme.installedapk.InstalledApkTheme;
import com.bralerix.keyboardtheme.resources.ApkTheme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the theme packs on this device, off the main thread: the packs downloaded into the
 * packs folder and the theme apps installed. Packs that do not load are left out.
 */
public class ThemeLoader {

    public interface ThemeCallback {
        void onThemesLoaded(List<ApkTheme> themes);
    }

    /**
     * One worker thread, so overlapping loadAsync calls scan one after another in the order they
     * were made.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The result goes to the callback on the main thread.
     */
    public static void loadAsync(final Context context, final ThemeCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ApkTheme> themes = loadPacks(context);
                // The list is built on the worker and handed to the callback only on the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThemesLoaded(themes);
                    }
                });
            }
        });
    }

    public static List<ApkTheme> loadPacks(Context context) {
        List<ApkTheme> themes = new ArrayList<>();
        // listFiles gives null when the packs folder does not exist yet, which leaves the
        // downloaded part empty; each folder's name is taken as the package name.
        File[] packDirs = ThemeUtils.getPacksDir(context).listFiles();
        if (packDirs != null) {
            for (File dir : packDirs) {
                ApkTheme theme = loadDownloadedPack(context, dir.getName());
                if (theme != null) {
                    themes.add(theme);
                }
            }
        }
        // Installed packs follow the downloaded ones in the list.
        List<String> packages = ThemePackageTracker.getInstance().getInstalledThemePackages();
        if (packages != null) {
            for (String packageName : packages) {
                ApkTheme theme = loadInstalledPack(context, packageName);
                if (theme != null) {
                    themes.add(theme);
                }
            }
        }
        return themes;
    }

    public static ApkTheme loadDownloadedPack(Context context, String packageName) {
        File pack = ThemeUtils.getPackFile(context, packageName);
        // A folder without its <package>.apk file gives null rather than an empty theme.
        if (!pack.isFile()) {
            return null;
        }
        ApkTheme theme = new ApkTheme(pack.getAbsolutePath(), packageName);
        return theme.loadTheme(context) ? theme : null;
    }

    public static ApkTheme loadInstalledPack(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            InstalledApkTheme theme = new InstalledApkTheme(info.sourceDir, packageName);
            return theme.loadTheme(context) ? theme : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
