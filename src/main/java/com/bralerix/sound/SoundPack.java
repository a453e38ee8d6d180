package com.bralerix.sound;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.bralerix.helper2.Logger2;

/**
 * A key-sound pack published as its own app package. Its sound is the package's raw resource
 * keyboard_key_sound, loaded once into a SoundPool and played for each key.
 */
public class SoundPack {
    private static final String SOUND_NAME = "keyboard_key_sound";

    private final String packageName;
    private SoundPool soundPool;
    private int soundId;

    public SoundPack(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Loads the pack's sound the first time; a pack that is gone, or has no sound, plays nothing.
     */
    public void load(Context context) {
        if (soundPool != null) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        try {
            Context packageContext = context.createPackageContext(packageName, 0);
            int id = packageContext.getResources().getIdentifier(SOUND_NAME, "raw", packageName);
            if (id != 0) {
                soundId = soundPool.load(packageContext, id, 1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logError(e, false);
        }
    }

    /**
     * Plays the sound at a volume from 0 to 1; a negative volume is the full one.
     */
    public void play(Context context, float volume) {
        load(context);
        if (soundId != 0) {
            float level = volume < 0 ? 1f : volume;
            soundPool.play(soundId, level, level, 1, 0, 1f);
        }
    }
}
