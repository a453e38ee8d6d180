package com.bralerix.keyboardtheme;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Theme packs: which packages are themes, and where downloaded packs are kept (one folder per
 * package, holding the pack file).
 */
public class ThemeUtils {

    public static boolean isThemePackage(String packageName) {
        return !TextUtils.isEmpty(packageName)
                && (packageName.startsWith("com.ikeyboard.theme.")
                || packageName.startsWith("com.emoji.ikeyboard.theme."));
    }

    public static File getPacksDir(Context context) {
        return new File(context.getFilesDir(), "themes");
    }

    public static File getPackFile(Context context, String packageName) {
        return new File(new File(getPacksDir(context), packageName), packageName + ".apk");
    }
}
