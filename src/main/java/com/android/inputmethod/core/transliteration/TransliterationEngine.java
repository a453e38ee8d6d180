package com.android.inputmethod.core.transliteration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.inputmethod.core.dictionary.DictionaryFactory;
import com.android.inputmethod.core.dictionary.DictionarySource;
import com.android.inputmethod.core.engine.LanguageUtils;
import com.android.inputmethod.core.engine.SessionInfo;
import com.android.inputmethod.core.engine.SuggestionResult;
import com.android.inputmethod.core.transliteration2.TransliterationSuggester;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords;
import com.android.inputmethod.core.engine.suggestion.SuggestionList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.En2LocaleMappingModel;
import com.android.inputmethod.latin.SuggestionSession;
import com.android.inputmethod.latin.TransliterationModel;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.Logger2;
import com.bralerix.inputmethod.keyboard.input.InputConnectionWrapper;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds a transliteration model and an English-to-locale mapping model on top of the dictionary
 * suggestions. Both models are loaded off the caller's thread and cached by locale string.
 */
public class TransliterationEngine extends DefaultSuggestionEngine {
    private Context context;
    private volatile TransliterationModel transliterationModel;
    private volatile En2LocaleMappingModel mappingModel;

    /**
     * Each cache keeps at most two locales, so switching back to the previous locale can reuse the
     * model already loaded.
     */
    private LruCache<String, TransliterationModel> transliterationCache = new LruCache<String, TransliterationModel>(2) {
        @Override
        protected void entryRemoved(boolean evicted, String key, TransliterationModel oldValue, TransliterationModel newValue) {
            if (evicted) {
                oldValue.destroy();
            }
        }
    };
    private LruCache<String, En2LocaleMappingModel> mappingCache = new LruCache<String, En2LocaleMappingModel>(2) {
        @Override
        protected void entryRemoved(boolean evicted, String key, En2LocaleMappingModel oldValue, En2LocaleMappingModel newValue) {
            if (evicted) {
                oldValue.destroy();
            }
        }
    };

    private Locale currentLocale;

    /**
     * Each model kind has its own single-thread executor, so loads and reloads of one kind run one
     * at a time in submission order.
     */
    private ExecutorService modelExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService mappingExecutor = Executors.newSingleThreadExecutor();
    private Object mappingLock = new Object();
    private TransliterationSuggester suggester = new TransliterationSuggester();
    private boolean debugEnabled = false;

    public TransliterationEngine(Context context, DictionarySource dictionarySource) {
        super(context, dictionarySource);
        this.context = context.getApplicationContext();
    }

    /**
     * 重新加载locale -> locale 翻译模型
     * @param locale
     * @param subTypeLocale
     */
    private void reloadTransliteration(final Locale locale, String subTypeLocale) {
        if (LanguageUtils.isModelSupported(locale.toString())) {
            modelExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (TransliterationEngine.this) {
                        releaseTransliterationModel(locale);
                        loadTransliterationModel(locale);
                    }
                }
            });
        }
    }

    private void loadModelsForLocale(final Locale locale) {
        // This is set on the caller's thread at once. The model fields keep the previous locale's
        // models until the queued loads finish.
        currentLocale = locale;
        if (LanguageUtils.isModelSupported(locale.toString())) {
            modelExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (TransliterationEngine.this) {
                        loadTransliterationModel(locale);
                    }
                }
            });
            mappingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mappingLock) {
                        loadMappingModel(locale);
                    }
                }
            });
        }
    }

    /**
     * 重新加载映射模型
     * @param locale
     * @param subTypeLocale
     */
    private void reloadMappingModel(final Locale locale, String subTypeLocale) {
        if (LanguageUtils.isModelSupported(locale.toString())) {
            mappingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mappingLock) {
                        releaseMappingModel(locale);
                        loadMappingModel(locale);
                    }
                }
            });
        }
    }

    private void loadTransliterationModel(Locale locale) {
        if (locale == null) return;
        // Cleared on every load, including cache hits, so results computed under another model are
        // not reused.
        suggester.clearCache();
        if (LanguageUtils.isModelSupported(locale.toString())) {
            String localeStr = locale.toString();
            destroyUncachedTransliterationModel();
            if (transliterationCache.get(localeStr) != null) {
                transliterationModel = transliterationCache.get(localeStr);
                if (Logger2.isVerboseEnabled("TransliterationEngine")) Log.v("TransliterationEngine", "TransliterationModelCache hit");
            } else {
                transliterationModel = new TransliterationModel();
                if (!transliterationModel.inited()) {
                    // An empty path means there is no downloaded model, and the bundled asset is
                    // used instead.
                    String finalModelPath = DictionaryFactory.getInstance(context).getModelPath(locale, 12, 0);
                    if (!TextUtils.isEmpty(finalModelPath)) {
                        transliterationModel.init(AppContext.get(), finalModelPath, false);
                        transliterationCache.put(localeStr, transliterationModel);
                    } else {
                        // Fall back to the bundled asset model, which is not cached
                        String modelFileName = "tflite_models/modelFile_" + locale.toString();
                        transliterationModel.init(AppContext.get(), modelFileName, true);
                    }
                }
            }
        }
    }

    private void loadMappingModel(Locale subTypeLocale) {
        if (subTypeLocale == null) return;
        if (LanguageUtils.isModelSupported(subTypeLocale.toString())) {
            String localeStr = subTypeLocale.toString();
            if (mappingCache.get(localeStr) != null) {
                mappingModel = mappingCache.get(localeStr);
                if (Logger2.isVerboseEnabled("TransliterationEngine")) Log.v("TransliterationEngine", "En2LocaleModelCache hit");
            } else {
                mappingModel = new En2LocaleMappingModel();
                if (!mappingModel.inited()) {
                    String finalModelPath = DictionaryFactory.getInstance(context).getModelPath(subTypeLocale, 12, 12);
                    if (!TextUtils.isEmpty(finalModelPath)) {
                        mappingModel.init(AppContext.get(), subTypeLocale, finalModelPath, false);
                        mappingCache.put(localeStr, mappingModel);
                    } else {
                        String modelFileName = "mapping_models/mappingFile_" + subTypeLocale.toString();
                        mappingModel.init(AppContext.get(), subTypeLocale, modelFileName, true);
                    }
                }
            }
        }
    }

    private void destroyUncachedTransliterationModel() {
        TransliterationModel model = transliterationModel;
        if (model != null && !transliterationCache.snapshot().containsValue(model)) {
            transliterationModel = null;
            model.destroy();
        }
    }

    private void releaseTransliterationModel(Locale locale) {
        destroyUncachedTransliterationModel();
        if (locale != null) {
            String localeStr = locale.toString();
            // The field is cleared whether or not a cached model existed, so getSuggestions skips
            // the model until a reload sets it again.
            transliterationModel = transliterationCache.remove(localeStr);
            if (transliterationModel != null) {
                transliterationModel.destroy();
            }
            transliterationModel = null;
        } else {
            // A null locale releases everything: evictAll empties the cache, and entryRemoved
            // destroys each evicted model.
            transliterationCache.evictAll();
            transliterationModel = null;
        }
    }

    private void releaseMappingModel(Locale subTypeLocale) {
        if (subTypeLocale != null) {
            String localeStr = subTypeLocale.toString();
            // Same order as the transliteration release: remove, destroy, then clear the field.
            mappingModel = mappingCache.remove(localeStr);
            if (mappingModel != null) {
                mappingModel.destroy();
            }
            mappingModel = null;
        } else {
            mappingCache.evictAll();
            mappingModel = null;
        }
    }

    @Override
    protected SuggestionList getSuggestions(SuggestionSession session,
                                            InputConnectionWrapper ic, SuggestionResult inputWord,
                                            ProximityInfo proximityInfo, SuggestionSettings settings,
                                            int sessionId) {
        // Capacity is 48; the sentence-start flag comes from the previous-word context.
        SuggestionList suggestionList = new SuggestionList(48, inputWord.getPreviousWords().isSentenceStart(), false);
        if (debugEnabled)
            Log.d("TransliterationEngine", "method getSuggestedWordsFromDictionary start");
        // Typed words longer than 20 characters get no suggestions at all, not even from the
        // dictionary.
        if (session.getTypedWord().length() > 20) {
            return suggestionList;
        }
        Map<String, List<SuggestedWords.SuggestedWord>> dictSuggestMap = dictionaryFacilitator.getSuggestionMap(
                session.getComposedData(), inputWord, proximityInfo, settings, sessionId);
        // Model mixing is skipped in batch mode, so only dictionary results are used then.
        if (!session.isBatchMode()) {
            synchronized (this) {
            // The model is used only for RNN locales, and only once its asynchronous load has
            // completed.
            if (LanguageUtils.isUsingRNN(dictionaryFacilitator.getLocale()) && transliterationModel != null && transliterationModel.inited()) {
                if (debugEnabled)
                    Log.d("TransliterationEngine", "current locale: " + dictionaryFacilitator.getLocale().toString());
                if (debugEnabled)
                    Log.d("TransliterationEngine", "Engine.isUsingRNN(current locale): true");
                Map<String, List<TransliterationModel.ModelCandidate>> modelSuggestionMap = transliterationModel.getSuggestion(
                        currentLocale, session.getTypedWord(), inputWord.getPreviousWords());

                // On any failure here, the dictionary's "main" list is kept unmixed.
                try {
                    List<SuggestedWords.SuggestedWord> mixDLSuggestions;
                    if (LanguageUtils.isTransliterationLocale(dictionaryFacilitator.getLocale().toString())) {
                        mixDLSuggestions = suggester.suggest(session.getTypedWord(), inputWord.getPreviousWords(),
                                dictSuggestMap.get("main"), modelSuggestionMap);
                        if (debugEnabled)
                            Log.d("TransliterationEngine", "transliterationSuggestionMixer.doMixDLSuggestions() called");
                    } else {
                        //It is not a transliterated language, so use this logic
                        mixDLSuggestions = suggester.suggestMerged(session.getTypedWord(), inputWord.getPreviousWords(),
                                dictSuggestMap.get("main"), modelSuggestionMap);
                        if (debugEnabled)
                            Log.d("TransliterationEngine", "transliterationSuggestionMixer.doMixDLSuggestionsNonTransliterationLocale() called");
                    }
                    // The mixed list replaces the "main" entry, so it is not added a second time
                    // below.
                    dictSuggestMap.put("main", mixDLSuggestions);
                    if (debugEnabled)
                        Log.d("TransliterationEngine", "dictSuggestMap.put(Dictionary.TYPE_MAIN, mixDLSuggestion)");
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
            }
        }

        // Lists from all dictionaries are concatenated; null entries are skipped.
        for (List<SuggestedWords.SuggestedWord> suggestedWords : dictSuggestMap.values()) {
            if (suggestedWords != null) {
                suggestionList.addAll(suggestedWords);
            }
        }
        if (mappingModel != null && mappingModel.inited()
                && LanguageUtils.isTransliterationLocale(dictionaryFacilitator.getLocale().toString())) {
            try {
                // The mapping model sees the list built so far, and its results are appended after
                // it.
                suggestionList.addAll(mappingModel.getSuggestion(currentLocale.toString(),
                        session.getTypedWord(), suggestionList));
                if (debugEnabled)
                    Log.d("TransliterationEngine", "method getSuggestedWordsFromDictionary add mapping res");
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
        if (debugEnabled)
            Log.d("TransliterationEngine", "method getSuggestedWordsFromDictionary end");
        // Suggestions containing a space are dropped for these locales
        if (BoardManager.isLanguage("th") || BoardManager.isLanguage("lo_LA") || BoardManager.isLanguage("km_KH")) {
            // Removal happens on a copy so the loop over the original is not disturbed.
            SuggestionList result = (SuggestionList) suggestionList.clone();
            for (SuggestedWords.SuggestedWord word : suggestionList) {
                if (word.word.contains(" ")) {
                    result.remove(word);
                }
            }
            return result;
        }
        return suggestionList;
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        // Model loads are queued after the superclass has handled the locale change.
        loadModelsForLocale(locale);
        if(Logger2.isVerboseEnabled("TransliterationEngine"))Log.v("TransliterationEngine", "onLocaleChanged " + locale);
    }

    @Override
    public void load(Locale locale, SessionInfo session) {
        super.load(locale, session);
        loadModelsForLocale(locale);
    }

    @Override
    public void onSettingChanged(String key, String subTypeLocale) {
        if ("transliteration".equals(key)) {
            // The dictionary's current locale is reloaded; the reload methods do not use
            // subTypeLocale.
            reloadTransliteration(dictionaryFacilitator.getLocale(), subTypeLocale);
        } else if("transliteration_mapping".equals(key)) {
            reloadMappingModel(dictionaryFacilitator.getLocale(), subTypeLocale);
        } else {
            super.onSettingChanged(key, subTypeLocale);
        }
    }

    @Override
    public void close() {
        super.close();
        // Each release runs on its model's executor, after any load already queued there.
        modelExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (TransliterationEngine.this) {
                    releaseTransliterationModel(null);
                }
            }
        });
        mappingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mappingLock) {
                    releaseMappingModel(null);
                }
            }
        });
    }

}
