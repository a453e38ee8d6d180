package com.android.inputmethod.latin.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Key labels, and the lists of keys kept in the preferences (recent emojis): a JSON array of key
 * codes (numbers) and key labels (strings).
 */
public final class KeyStringUtils {
    private KeyStringUtils() {
    }

    /**
     * A label that is a key spec ("!icon/…", "!text/…") is not shown; the key's output text is.
     */
    public static boolean shouldShowOutputText(String label) {
        return label != null && label.length() > 1 && label.charAt(0) == '!';
    }

    /**
     * Integers for the numbers, strings for the rest; an empty or broken string gives an empty
     * list.
     */
    public static List<Object> stringToList(String text) {
        List<Object> list = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                list.add(item instanceof Number ? (Object) ((Number) item).intValue() : item.toString());
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    public static String listToString(List<Object> list) {
        return new JSONArray(list).toString();
    }
}
