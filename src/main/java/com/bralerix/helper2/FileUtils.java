/*
 * Helpers over java.io.File that answer false for a null file instead of throwing. deleteDirectory
 * empties a tree depth-first before removing its root. getPushDir only builds a path under the
 * app's private files folder and does not create it; ensureDir can do that.
 */
package com.bralerix.helper2;

import android.content.Context;

import java.io.Closeable;
import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFile(File file) {
        return file != null && file.isFile();
    }

    /**
     * An existing, non-empty regular file.
     */
    public static boolean isValidFile(File file) {
        return isFile(file) && file.length() > 0;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // listFiles gives null for a plain file or an unreadable directory, so the loop is skipped
        // and the final delete handles the entry itself.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // Results for the children are not returned. If any child stayed behind, File.delete
        // refuses the non-empty directory and this returns false.
        return dir.delete();
    }

    public static boolean ensureDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * Where push message images are kept.
     */
    public static File getPushDir(Context context) {
        return new File(context.getFilesDir(), "push");
    }
}
