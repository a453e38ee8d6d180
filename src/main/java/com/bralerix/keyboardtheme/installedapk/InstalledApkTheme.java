package com.bralerix.keyboardtheme.installedapk;

import android.graphics.drawable.Drawable;

import com.bralerix.keyboardtheme.resources.ApkTheme;

/**
 * A theme pack installed as an app. Its extra info is the toolbar ad that the pack brings.
 */
public class InstalledApkTheme extends ApkTheme {

    private final ExtraInfo extraInfo = new ExtraInfo();

    public InstalledApkTheme(String apkPath, String packageName) {
        super(apkPath, packageName);
    }

    public ExtraInfo getExtraInfo() {
        extraInfo.url = adUrl;
        extraInfo.title = adWebpageTitle;
        return extraInfo;
    }

    public class ExtraInfo {
        public String url;
        public String title;

        public Drawable getDrawable(String name) {
            return getDrawableOrNull(name);
        }
    }
}
