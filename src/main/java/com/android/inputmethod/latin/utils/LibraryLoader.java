package com.android.inputmethod.latin.utils;

import android.content.Context;

import java.io.File;

public final class LibraryLoader {
    private LibraryLoader() {
    }

    /**
     * Loads lib{name}.so from the system paths, else from the app's own native library folder.
     * Throws UnsatisfiedLinkError when neither has it.
     */
    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            File file = new File(context.getApplicationInfo().nativeLibraryDir,
                    System.mapLibraryName(name));
            if (!file.exists()) {
                throw e;
            }
            System.load(file.getAbsolutePath());
        }
    }
}
