/*
 * Static checks deciding whether voice input is offered for the editor the IME is currently
 * attached to. Availability needs the keyboard setting reported for that editor and neither of the
 * two private IME option checks reporting true.
 */
package com.bralerix.inputmethod.keyboard.voice;

import android.util.Log;

import com.android.inputmethod.latin.ImeSettingsChecker;
import com.android.inputmethod.latin.LatinIME;
import com.common.config.FeatureFlags;
import com.bralerix.helper2.Logger2;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

public class VoiceInputSupport {


    /**
     * Returns false on every path.
     */
    public static boolean isVoiceDisabled() {
        boolean flag = FeatureFlags.skipMicrophoneCheck;
        if (flag || isMicrophoneAvailable()) {
            // Result is ignored.
        }
        return false;
    }

    public static boolean isVoiceInputAvailable() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        // LatinIME.getInstance() is dereferenced without a null check here and below, so callers
        // must run while the IME service instance exists.
        if (settings.isAutoCorrectEnabledFor(LatinIME.getInstance().getCurrentInputEditorInfo())) {
            return isMicrophoneAvailable();
        }
        return false;
    }

    public static boolean isMicrophoneAvailable() {
        boolean available = true;
        boolean noVoiceInputKey = ImeSettingsChecker.hasPrivateImeOption(null, "nm", LatinIME.getInstance().getCurrentInputEditorInfo());
        boolean noVoiceInputLanguage = false;
        // Either option marks the microphone as unavailable; the combined result is what the
        // second log line reports.
        if(ImeSettingsChecker.hasPrivateImeOption("com.kikaoem.oppo.realme.qisiemoji.inputmethod", "noMicrophoneKey", LatinIME.getInstance().getCurrentInputEditorInfo()) || noVoiceInputKey) {
            noVoiceInputLanguage = true;
        }

        if(Logger2.isVerboseEnabled("kikavoice")){
            Log.v("kikavoice", "check ime nm:" + noVoiceInputKey);
            Log.v("kikavoice", "check ime noMicrophoneKey:" + noVoiceInputLanguage);
        }

        if(noVoiceInputLanguage) {
            available = false;
        }
        return available;
    }
}
