package com.android.inputmethod.core.engine;

import android.content.Context;

import com.android.inputmethod.core.dictionary.DictionaryFactory;
import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.transliteration.DefaultSuggestionEngine;
import com.android.inputmethod.core.transliteration.TransliterationEngine;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Which languages have transliteration models: a model downloaded for them, or one bundled as
 * the asset tflite_models/modelFile_&lt;locale&gt; (mapping_models/mappingFile_&lt;locale&gt; for the
 * English-to-locale mapping).
 */
public final class LanguageUtils {
    private static List<String> bundledModels;
    private static List<String> bundledMappings;

    private LanguageUtils() {
    }

    /**
     * The transliteration engine for a language with a transliteration model, else the plain
     * dictionary engine. Its load, which InputManager calls for each language set, loads the models.
     */
    public static SuggestionEngine createEngine(Context context, DictionarySource dictionaries) {
        if (isUsingRNN(dictionaries.getLocale())) {
            return new TransliterationEngine(context, dictionaries);
        }
        return new DefaultSuggestionEngine(context, dictionaries);
    }

    /**
     * Whether the current language puts spaces between words.
     */
    public static boolean isAutoSpaceLanguage() {
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        return settings == null || settings.isSpaceLanguage();
    }

    public static boolean isModelSupported(String locale) {
        return hasModel(locale, 0, "tflite_models", "modelFile_");
    }

    public static boolean isUsingRNN(Locale locale) {
        return locale != null && isModelSupported(locale.toString());
    }

    /**
     * Whether English words typed in the language map to its own words.
     */
    public static boolean isTransliterationLocale(String locale) {
        return hasModel(locale, 12, "mapping_models", "mappingFile_");
    }

    private static boolean hasModel(String locale, int subType, String assetFolder, String assetPrefix) {
        Context context = AppContext.get();
        if (locale == null || locale.isEmpty() || context == null) {
            return false;
        }
        String[] parts = locale.split("_", 3);
        Locale value = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
        return assets(context, assetFolder).contains(assetPrefix + locale)
                || !DictionaryFactory.getInstance(context).getModelPath(value, 12, subType).isEmpty();
    }

    private static synchronized List<String> assets(Context context, String folder) {
        boolean models = "tflite_models".equals(folder);
        List<String> names = models ? bundledModels : bundledMappings;
        if (names == null) {
            try {
                String[] list = context.getAssets().list(folder);
                names = list == null ? Collections.<String>emptyList() : Arrays.asList(list);
            } catch (IOException e) {
                names = Collections.emptyList();
            }
            if (models) {
                bundledModels = names;
            } else {
                bundledMappings = names;
            }
        }
        return names;
    }
}
