package com.bralerix.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.ImeState;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.sound.SoundPack;

/**
 * The feedback of a tap on a key or a keyboard cell: the vibration when the keyboard settings
 * have it on, and the chosen key sound while sounds play (ImeState).
 */
public class ClickFeedback {

    public static void perform(View view) {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        if (settings.isVibrateOn()) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (ImeState.getInstance().isSoundOn()) {
            playSound(view.getContext(), settings.getKeypressVolume());
        }
    }

    /**
     * The system's key click for Default, the pack's sound for an enabled pack, none for Sound
     * Off. A negative volume is the default one.
     */
    private static void playSound(Context context, float volume) {
        String sound = KeyboardSettings.getKeyboardKeySoundName(context, "Default");
        SoundPack pack = ImeState.getInstance().getSoundPack();
        if (pack != null && pack.getPackageName().equals(sound)) {
            pack.play(context, volume);
        } else if (!"Sound Off".equals(sound)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
            }
        }
    }
}
