package com.android.inputmethod.core.dictionary;

/**
 * A dictionary that became available: its id ("main" for a language's word list) and its data,
 * the path of its file.
 */
public class DictionaryInfo {
    public final String id;
    public final Object data;

    public DictionaryInfo(String id, Object data) {
        this.id = id;
        this.data = data;
    }
}
