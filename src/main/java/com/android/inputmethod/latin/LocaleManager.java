package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.SpeechRecognizer;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.bralerix.application.AppContext;
import com.bralerix.subtype.InputSubtype;
import com.bralerix.subtype.LanguageDataManager;

import java.util.Locale;

/**
 * The keyboard's current language, and whether voice input can be offered in it.
 */
public class LocaleManager {
    private static final LocaleManager INSTANCE = new LocaleManager();

    private volatile boolean networkConnected = true;

    private LocaleManager() {
    }

    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The language the keyboard types, or null while none is chosen.
     */
    public InputSubtype getCurrentSubtype() {
        return LanguageDataManager.getInstance().getCurrentSubtype();
    }

    /**
     * The locale of the current subtype, such as en_US; the system's while no subtype is chosen.
     */
    public Locale getCurrentLocale() {
        InputSubtype subtype = getCurrentSubtype();
        if (subtype == null || subtype.getLocale() == null) {
            return Locale.getDefault();
        }
        return subtype.toLocale();
    }

    /**
     * Voice input needs a speech recognizer on the device and, for it, a network.
     */
    public boolean isVoiceInputSupported() {
        Context context = AppContext.get();
        return networkConnected && context != null
                && SpeechRecognizer.isRecognitionAvailable(context);
    }

    /**
     * Switches to the voice input method the user enabled (a subtype in "voice" mode), if any.
     */
    public void switchToVoiceInput(LatinIME ime) {
        InputMethodManager imm = (InputMethodManager) ime.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            for (InputMethodSubtype subtype : imm.getEnabledInputMethodSubtypeList(info, true)) {
                if ("voice".equals(subtype.getMode())) {
                    ime.switchInputMethod(info.getId(), subtype);
                    return;
                }
            }
        }
    }

    public void onNetworkStateChanged(Intent intent) {
        networkConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    }
}
