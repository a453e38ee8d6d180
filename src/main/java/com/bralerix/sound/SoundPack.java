package com.bralerix.sound;

/**
 * A key-sound pack published as its own app package.
 */
public class SoundPack {
    private final String packageName;

    public SoundPack(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
