/*
 * Stand-in for the transliteration model runner, which runs a neural network (TensorFlow Lite
 * model files) that no served package can run here. It loads the model file it is given, so the
 * engine's loading, caching and release run, and answers with no candidates.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransliterationModel {
    private byte[] model;

    public boolean inited() {
        return model != null;
    }

    /**
     * Reads the model from the app's assets or from a file; a file that can't be read leaves the
     * model unloaded.
     */
    public void init(Context context, String path, boolean isAsset) {
        try {
            InputStream in = isAsset ? context.getAssets().open(path) : new FileInputStream(path);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                model = bytes.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            model = null;
        }
    }

    public void destroy() {
        model = null;
    }

    /**
     * The candidates for the typed word after the previous words, by model output name. The
     * network is not run here, so there are none.
     */
    public Map<String, List<ModelCandidate>> getSuggestion(Locale locale, String typedWord,
            InputSequence previousWords) {
        return new HashMap<>();
    }

    public static class ModelCandidate {
        public final String word;
        public final float probability;

        public ModelCandidate(String word, float probability) {
            this.word = word;
            this.probability = probability;
        }

        public SuggestedWord toSuggestedWord(DictionaryBase source) {
            return new SuggestedWord(word, "", (int) (probability * 2000000),
                    SuggestedWord.KIND_PREDICTION, source, -1, -1);
        }
    }
}
