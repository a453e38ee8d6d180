package com.android.inputmethod.latin;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.sound.SoundPack;
import com.bralerix.sound.util.SoundPackUtils;

/**
 * The key-press feedback state of the keyboard: whether key sounds play (the sound setting, and
 * the ringer not silenced), with which sound pack, and whether the device can vibrate.
 */
public class ImeState {
    private static final ImeState INSTANCE = new ImeState();

    private SoundPack soundPack;
    /**
     * The sound setting, read on first use and again when it changes.
     */
    private Boolean soundSettingOn;
    private boolean ringerNormal = true;

    private ImeState() {
    }

    public static ImeState getInstance() {
        return INSTANCE;
    }

    /**
     * The keyboard is running, so a new sound pack takes effect at once.
     */
    public boolean isReady() {
        return LatinIME.getInstance() != null;
    }

    public void setSoundPack(SoundPack soundPack) {
        this.soundPack = soundPack;
        soundPack.load(AppContext.getContext());
    }

    /**
     * The enabled sound pack: the one handed in, or the chosen key sound when that is a pack (its
     * package name is the sound's name), as after a pack was enabled while the keyboard was not
     * running. Null while no pack was enabled.
     */
    public SoundPack getSoundPack() {
        String sound = KeyboardSettings.getKeyboardKeySoundName(AppContext.getContext(), "Default");
        if (SoundPackUtils.isSoundPackage(sound) && (soundPack == null || !sound.equals(soundPack.getPackageName()))) {
            setSoundPack(new SoundPack(sound));
        }
        return soundPack;
    }

    /**
     * Whether key presses make a sound now.
     */
    public boolean isSoundOn() {
        if (soundSettingOn == null) {
            onSoundSettingsChanged();
        }
        return soundSettingOn && ringerNormal;
    }

    public boolean hasVibrator() {
        Context context = AppContext.getContext();
        Vibrator vibrator = context == null ? null
                : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator();
    }

    public void onSoundSettingsChanged() {
        soundSettingOn = ((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING))
                .isSoundOn();
    }

    /**
     * Key sounds stay quiet while the ringer is silent or on vibrate.
     */
    public void onRingerModeChanged() {
        Context context = AppContext.getContext();
        AudioManager audioManager = context == null ? null
                : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ringerNormal = audioManager == null
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
