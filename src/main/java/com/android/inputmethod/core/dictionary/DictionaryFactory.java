package com.android.inputmethod.core.dictionary;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Finds the model files downloaded for a language. They are kept as
 * files/models/&lt;type&gt;_&lt;subType&gt;/&lt;locale&gt;: type 12 is transliteration, subType 0 its
 * model and 12 its English-to-locale mapping.
 */
public class DictionaryFactory {
    private static DictionaryFactory sInstance;

    private final File modelDirectory;

    private DictionaryFactory(Context context) {
        modelDirectory = new File(context.getFilesDir(), "models");
    }

    public static synchronized DictionaryFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DictionaryFactory(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * The downloaded file's path, or "" when there is none and the bundled asset is to be used.
     */
    public String getModelPath(Locale locale, int type, int subType) {
        File file = new File(new File(modelDirectory, type + "_" + subType), locale.toString());
        return file.isFile() ? file.getPath() : "";
    }
}
