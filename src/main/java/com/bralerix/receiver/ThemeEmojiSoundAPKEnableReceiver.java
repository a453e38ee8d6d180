/*
 * Reacts to a broadcast saying that an external theme, emoji or sound package was enabled. It
 * reads the package and display names from the intent extras. Only the first matching kind is
 * handled, in the order theme, emoji, sound, each behind its feature check. A toast confirms the
 * change, which is then applied through the theme manager, the keyboard settings or the live IME
 * state.
 */
package com.bralerix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.android.inputmethod.latin.ImeState;
import com.bralerix.application.AppContext;
import com.bralerix.helper.EmojiPackageManager;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.keyboardtheme.KeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.keyboardtheme.ThemeUtils;
import com.bralerix.modularization.Sound;
import com.bralerix.sound.SoundPack;
import com.bralerix.sound.util.SoundPackUtils;

public class ThemeEmojiSoundAPKEnableReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || context.getResources() == null || intent == null) {
            return;
        }
        // Sets up the application context before settings and services are looked up.
        AppContext.init(context.getApplicationContext());

        String themeName = intent.getStringExtra("themename");
        String themePackName = intent.getStringExtra("themepackname");

        String emojiName = intent.getStringExtra("emojiname");
        String emojiPackName = intent.getStringExtra("emojipackname");

        String soundName = intent.getStringExtra("soundname");
        String soundPackName = intent.getStringExtra("soundpackname");

        // Looked up once; used only by the emoji and sound branches.
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);

        // The theme branch comes first, so when an intent names several kinds, only the theme is
        // applied.
        if (FeatureFlags.themeApkEnabled && ThemeUtils.isThemePackage(themePackName)) {
            // If the name extra is missing or empty, a default label is used, so the toast reads
            // "Theme" followed by a space and the enabled string.
            String toastMessage = !TextUtils.isEmpty(themeName) ? themeName : "Theme";
            toastMessage += (" " + context.getString(R.string.enabled));
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();

            try {
                // A context for the theme package, with CONTEXT_IGNORE_SECURITY, lets its
                // resources be read; a missing package is logged and nothing is applied.
                Context packageContext = context.createPackageContext(themePackName,
                        Context.CONTEXT_IGNORE_SECURITY);
                if (packageContext != null) {
                    Pair pair = ThemeManager.getInstance().getThemeFromPackage(packageContext);
                    // The theme is applied only when the package yields a pair with a non-null
                    // second element.
                    if (pair != null && pair.second != null) {
                        ThemeManager.getInstance().applyTheme((KeyboardTheme) pair.second, false);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (!FeatureFlags.emojiApkDisabled && emojiPackName != null &&
                EmojiPackageManager.isEmojiPackage(emojiPackName)) {
            String toastMessage = !TextUtils.isEmpty(emojiName) ? emojiName : "Emoji";
            toastMessage += (" " + context.getString(R.string.enabled));
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();

            // Saves the new emoji style, then reloads the emoji panel only if it is already
            // loaded.
            settings.setEmojiStyle(emojiPackName);
            EmojiPanel emojiPanel = (EmojiPanel) ServiceLocator.getService(ServiceType.SERVICE_EMOJI);
            if (emojiPanel.isLoaded()) {
                emojiPanel.reload();
            }
        } else if (Sound.isSupport() && SoundPackUtils.isSoundPackage(soundPackName)) {
            String toastMessage = !TextUtils.isEmpty(soundName) ? soundName : "Sound";
            toastMessage += (" " + context.getString(R.string.enabled));
            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();

            // Saves the sound pack name and turns key sound on, even if the IME is not ready yet.
            KeyboardSettings.setKeyboardKeySoundName(context, soundPackName);
            settings.setSoundOn(true);
            // Only a ready IME gets the new SoundPack right away.
            if (ImeState.getInstance().isReady()) {
                SoundPack sound = new SoundPack(soundPackName);
                ImeState.getInstance().setSoundPack(sound);
            }
        }
    }
}
