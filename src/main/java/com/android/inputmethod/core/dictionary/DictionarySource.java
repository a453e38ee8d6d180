package com.android.inputmethod.core.dictionary;

import android.Manifest;
import android.content.Context;
import android.provider.ContactsContract.Contacts;

import com.android.inputmethod.core.dictionary.internal.DictionaryBase;
import com.android.inputmethod.core.dictionary.internal.UserDictionary;
import com.android.inputmethod.core.dictionary.internal.WordListDictionary;
import com.android.inputmethod.core.dictionary.internal.contacts.ContactsDictionary;
import com.android.inputmethod.core.dictionary.internal.telmail.TelMailDictionary;
import com.android.inputmethod.core.dictionary.internal.writer.DictionaryWriter;
import com.android.inputmethod.core.engine.SessionInfo;
import com.android.inputmethod.core.engine.SuggestionResult;
import com.android.inputmethod.core.engine.suggestion.SuggestedWords.SuggestedWord;
import com.android.inputmethod.core.engine.suggestion.SuggestionList;
import com.android.inputmethod.keyboard.ProximityInfo;
import com.android.inputmethod.latin.LocaleManager;
import com.android.inputmethod.latin.input.InputPointers;
import com.android.inputmethod.latin.settings.SuggestionSettings;
import com.bralerix.helper2.PermissionUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dictionaries of the current language by type: the word list shipped as the raw resource
 * "main_" + language ("main"), the words learned in that language ("user"), and the phone
 * numbers and mail addresses typed in ("phone", "mail"), and the contacts' names ("contacts") when
 * the settings use them and the contacts may be read.
 */
public class DictionarySource {
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_USER = "user";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_MAIL = "mail";
    public static final String TYPE_CONTACTS = "contacts";
    private static final int MAX_SUGGESTIONS = 18;

    private final Context context;
    private final File directory;
    private final Map<String, DictionaryBase> dictionaries = new ConcurrentHashMap<>();
    private volatile Locale locale;
    private volatile SessionInfo dictInfo;
    private ContactsDictionary contacts;

    public DictionarySource(Context context) {
        this.context = context;
        directory = new File(context.getFilesDir(), "dicts");
        dictionaries.put(TYPE_PHONE, new TelMailDictionary(new File(directory, "phone.txt").getPath(), TYPE_PHONE));
        dictionaries.put(TYPE_MAIL, new TelMailDictionary(new File(directory, "mail.txt").getPath(), TYPE_MAIL));
        // The keyboard's language at start; later changes come through updateLocale.
        updateLocale(LocaleManager.getInstance().getCurrentLocale(), null);
    }

    public DictionaryBase getDictionary(String type) {
        return type == null ? null : dictionaries.get(type);
    }

    public Locale getLocale() {
        return locale;
    }

    public SessionInfo getDictInfo() {
        return dictInfo;
    }

    /**
     * Loads the dictionaries of the locale, unless they are the ones loaded, and takes up or drops
     * the contacts' names as the setting and the permission now allow.
     */
    public synchronized void updateLocale(Locale locale, SessionInfo info) {
        dictInfo = info;
        if (locale != null && !locale.equals(this.locale)) {
            this.locale = locale;
            reload();
        }
        KeyboardSettings settings = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
        boolean useContacts = settings.isUseContactsDict()
                && PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS);
        if (useContacts && contacts == null) {
            contacts = new ContactsDictionary(context);
            // The dictionary's observer tells a change of the contacts from these names.
            contacts.updateContacts(loadContacts());
            contacts.setListener(this::loadContacts);
        } else if (!useContacts && contacts != null) {
            contacts.unregisterObserver();
            contacts = null;
            dictionaries.remove(TYPE_CONTACTS);
        }
    }

    /**
     * Reads the contacts' names into their word list, as long as they are used.
     */
    private synchronized ArrayList<String> loadContacts() {
        ArrayList<String> names = new ArrayList<>();
        if (contacts != null) {
            names = contacts.loadWords(Contacts.CONTENT_URI);
            dictionaries.put(TYPE_CONTACTS, new WordListDictionary(TYPE_CONTACTS, locale, names));
        }
        return names;
    }

    /**
     * Reads the word list and the learned words of the current locale again.
     */
    public synchronized void reload() {
        if (locale == null) {
            return;
        }
        // The learned words of the language before are written out before they are replaced.
        DictionaryBase user = dictionaries.get(TYPE_USER);
        if (user instanceof UserDictionary) {
            ((UserDictionary) user).flush();
        }
        int id = context.getResources().getIdentifier("main_" + locale.getLanguage(), "raw",
                context.getPackageName());
        dictionaries.remove(TYPE_MAIN);
        if (id != 0) {
            try {
                dictionaries.put(TYPE_MAIN, new WordListDictionary(TYPE_MAIN, locale,
                        context.getResources().openRawResource(id)));
            } catch (IOException e) {
                // The language then gets no word list suggestions.
            }
        }
        dictionaries.put(TYPE_USER, new UserDictionary(new File(directory, "user_" + locale + ".txt").getPath(), TYPE_USER));
    }

    public void loadWordList(String path, String type) {
        try {
            InputStream in = new FileInputStream(path);
            dictionaries.put(type, new WordListDictionary(type, locale != null ? locale : Locale.getDefault(), in));
        } catch (IOException e) {
            // The dictionary loaded before under this type stays.
        }
    }

    public void loadUserDictionary(String path, String type) {
        dictionaries.put(type, new UserDictionary(path, type));
    }

    /**
     * Each dictionary's suggestions under its type, "main" first.
     */
    public Map<String, List<SuggestedWord>> getSuggestionMap(InputPointers composedData,
            SuggestionResult result, ProximityInfo proximityInfo, SuggestionSettings settings,
            int sessionId) {
        Map<String, List<SuggestedWord>> map = new LinkedHashMap<>();
        DictionaryBase main = dictionaries.get(TYPE_MAIN);
        if (main != null) {
            map.put(TYPE_MAIN, main.getSuggestions(composedData, result.getPreviousWords(),
                    System.currentTimeMillis(), settings, sessionId, 1f, null));
        }
        for (Map.Entry<String, DictionaryBase> entry : dictionaries.entrySet()) {
            if (entry.getValue() != main) {
                List<SuggestedWord> words = entry.getValue().getSuggestions(composedData,
                        result.getPreviousWords(), System.currentTimeMillis(), settings, sessionId, 1f, null);
                if (words != null) {
                    map.put(entry.getKey(), words);
                }
            }
        }
        return map;
    }

    /**
     * All dictionaries' suggestions in one list. It auto-corrects when the typed word is no word
     * and the best suggestion is a correction of it.
     */
    public SuggestionList getSuggestions(InputPointers composedData, SuggestionResult result,
            ProximityInfo proximityInfo, SuggestionSettings settings, int sessionId) {
        List<SuggestedWord> all = new ArrayList<>();
        for (List<SuggestedWord> words : getSuggestionMap(composedData, result, proximityInfo, settings,
                sessionId).values()) {
            all.addAll(words);
        }
        SuggestedWord best = null;
        for (SuggestedWord word : all) {
            if (best == null || word.score > best.score) {
                best = word;
            }
        }
        String typed = composedData.getTypedWord();
        // Whether the typed word itself is valid, the engine checks.
        boolean willAutoCorrect = typed.length() > 1 && best != null
                && best.isKindOf(SuggestedWord.KIND_CORRECTION);
        SuggestionList list = new SuggestionList(MAX_SUGGESTIONS,
                result.getPreviousWords().isSentenceStart(), willAutoCorrect);
        list.addAll(all);
        return list;
    }

    /**
     * Whether a word dictionary knows the word; the phone and mail lists only check its form.
     */
    public boolean isValidWord(String word) {
        for (DictionaryBase dictionary : dictionaries.values()) {
            if (!(dictionary instanceof TelMailDictionary) && dictionary.isValidWord(word)) {
                return true;
            }
        }
        return false;
    }

    public boolean isKnownPhrase(String previousWord, String word) {
        for (DictionaryBase dictionary : dictionaries.values()) {
            if (dictionary instanceof UserDictionary
                    && ((UserDictionary) dictionary).isKnownPhrase(previousWord, word)) {
                return true;
            }
        }
        return false;
    }

    public DictionaryWriter getWriter(String type) {
        DictionaryBase dictionary = getDictionary(type);
        return dictionary instanceof DictionaryWriter ? (DictionaryWriter) dictionary : null;
    }

    public void removeLearnedWord(String type, String previousWord, String word) {
        DictionaryBase dictionary = getDictionary(type);
        if (dictionary instanceof UserDictionary) {
            ((UserDictionary) dictionary).removeWord(previousWord, word);
        }
    }

    /**
     * Writes the learned words and the phone and mail lists to their files.
     */
    public void flush() {
        for (DictionaryBase dictionary : dictionaries.values()) {
            if (dictionary instanceof UserDictionary) {
                ((UserDictionary) dictionary).flush();
            } else if (dictionary instanceof TelMailDictionary) {
                ((TelMailDictionary) dictionary).writeDictionary();
            }
        }
    }
}
