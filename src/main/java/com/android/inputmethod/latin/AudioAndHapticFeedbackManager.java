package com.android.inputmethod.latin;

import android.content.Context;
import android.os.Vibrator;

import com.bralerix.application.AppContext;

/**
 * The keyboard's haptic feedback: short vibrations through the device's vibrator.
 */
public class AudioAndHapticFeedbackManager {
    private static AudioAndHapticFeedbackManager instance;

    private AudioAndHapticFeedbackManager() {
    }

    public static synchronized AudioAndHapticFeedbackManager getInstance() {
        if (instance == null) {
            instance = new AudioAndHapticFeedbackManager();
        }
        return instance;
    }

    /**
     * Vibrates for the given milliseconds; a device without a vibrator stays still.
     */
    public void vibrate(long milliseconds) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
