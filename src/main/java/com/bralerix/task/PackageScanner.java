package com.bralerix.task;

/**
 * Scanning of the installed packages for theme, emoji and sound packs.
 */
public final class PackageScanner {
    private PackageScanner() {
    }

    /**
     * Whether a scan of the installed packages is running.
     */
    public enum ScanState {
        NONE,
        SCANNING
    }
}
