package com.bralerix.font;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bralerix.application.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of installed font packs (apps whose assets hold fonts/*.ttf), found by a scan
 * of the installed packages and kept up to date from package changes.
 */
public class FontManager {

    private static final String[] FONT_PACKAGE_PREFIXES = {"com.ikeyboard.font.", "com.xinmei365.font"};

    private static FontManager instance;

    private final ArrayList<String> fontPackages = new ArrayList<>();
    private boolean scanning = false;
    private boolean scanned = false;

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public static boolean isFontPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String prefix : FONT_PACKAGE_PREFIXES) {
            if (packageName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The installed font packs; null while the first scan runs (it starts on the first call).
     */
    public synchronized ArrayList<String> getInstalledFontPackages() {
        if (!scanned) {
            startScan();
            return null;
        }
        return new ArrayList<>(fontPackages);
    }

    /**
     * Starts the scan for installed font packs ahead of their first use.
     */
    public synchronized void preload() {
        if (!scanned) {
            startScan();
        }
    }

    private void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        final Context context = AppContext.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
                synchronized (FontManager.this) {
                    for (PackageInfo info : packages) {
                        onScanOne(info.packageName);
                    }
                    scanning = false;
                    scanned = true;
                }
            }
        }, "font-scan").start();
    }

    /**
     * A package was installed: it joins the list when it is a font pack.
     */
    public synchronized void onScanOne(String packageName) {
        if (isFontPackage(packageName) && !fontPackages.contains(packageName)) {
            fontPackages.add(packageName);
        }
    }

    public synchronized void onApkChanged(String packageName, String action) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            fontPackages.remove(packageName);
        } else {
            onScanOne(packageName);
        }
    }

    /**
     * The keyboard's typeface: the chosen font, else the default one.
     */
    public Typeface getTypeface() {
        Typeface typeface = com.bralerix.modularization.Font.isSupport()
                ? com.bralerix.modularization.Font.getInstance().getFontType(AppContext.getContext()) : null;
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
