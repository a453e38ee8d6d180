/*
 * Holds a static text-to-reading table, loaded once from a raw resource, and uses it to convert
 * candidate text into apostrophe-joined readings; it also classifies key codes. ensureLoaded must
 * run before convertText, which reads the table with no null check. The table is created on the
 * first ensureLoaded call and never reloaded. The key checks build on each other: isInputKey
 * accepts every code isZhuyinOrSymbolKey accepts, which includes the five codes of isSymbolKey.
 */
package com.android.inputmethod.mapping;

import android.content.Context;

import com.android.inputmethod.pinyin.SettingsService;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.helper2.FileUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

public class ZhuyinMappingConverter extends SettingsService {
    /**
     * Shared by all callers and null until ensureLoaded runs.
     */
    static TreeMap<String, String> mappings = null;

    /**
     * Splits the text greedily into the longest mapped pieces of up to four characters and joins
     * their readings with apostrophes. When an array is given, index 0 receives the piece count,
     * index 1 is cleared and the end offset of each piece is stored from index 2 on.
     */
    public static String convertText(String candidate, int[] stashByteImageNumballInfo) {
        String reading = null;
        if (null != candidate) {
            StringBuffer readings = new StringBuffer(7 * 4);
            int readingsize = candidate.length();
            int startpos = 0;
            // endpos is the longest piece to try and shrinks only near the end of the text. It
            // reaches 0 once startpos reaches the length, which ends the loop; an empty candidate
            // gives "" with a count of 0.
            int endpos = 4;
            int readingcount = 1;

            // The array must hold at least the piece count plus 2 ints, since the end of the n-th
            // piece goes to index n + 1.
            if (null != stashByteImageNumballInfo) {
                stashByteImageNumballInfo[1] = 0;
            }
            // Example with six characters where the first two and the last four are keys: lengths
            // 4 and 3 fail, so piece [0,2) matches and array[2] = 2. Piece [2,6) gives array[3] =
            // 6, then endpos becomes 0, the loop ends and array[0] = 2. The result is both
            // readings, each followed by an apostrophe.
            do {
                if (startpos + endpos > readingsize) {
                    endpos = readingsize - startpos;
                }
                boolean findit = false;
                int tmppos = endpos;
                while (tmppos > 0) {
                    String s = candidate.substring(startpos, startpos + tmppos);
                    reading = mappings.get(s);
                    if (null != reading) {
                        findit = true;
                        readings.append(reading);
                        readings.append('\'');
                        startpos += tmppos;
                        readingcount++;
                        if (null != stashByteImageNumballInfo) {
                            stashByteImageNumballInfo[readingcount] = startpos;
                        }
                        break;
                    } else {
                        tmppos--;
                    }
                }
                if (!findit) {
                    // A character with no mapping at any length is skipped and adds nothing to the
                    // readings or offsets.
                    startpos++;
                }
            } while (0 != endpos);
            if (null != stashByteImageNumballInfo) {
                stashByteImageNumballInfo[0] = readingcount - 1;
            }
            return readings.toString();
        }
        return null;
    }

    public static void ensureLoaded(Context context) {
        if (null == mappings) {
            // The table is assigned before loadMappings fills it, so a second call returns at once
            // even if the first load stopped early.
            mappings = new TreeMap<String, String>();
            loadMappings(context);
        }
    }

    private static void loadMappings(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.mappings);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // The split is at the first comma only, so the value may contain commas. A line
                // without a comma throws on slices[1], which is not an IOException and leaves this
                // method.
                String[] slices = line.split(",", 2);
                String key = slices[0].trim();
                String value = slices[1].trim();

                // When the value ends in a digit, the key and value minus their last character are
                // also stored unless that shorter key exists, e.g. "ab" with "xyz3" also adds "a"
                // -> "xyz". The full pair is always stored and overwrites earlier lines with the
                // same key.
                if (Character.isDigit(value.charAt(value.length() - 1))) {
                    if (null == mappings.get(key.substring(0, key.length() - 1))) {
                        mappings.put(key.substring(0, key.length() - 1),
                                value.substring(0, value.length() - 1));
                    }
                }
                mappings.put(key, value);

            }
        } catch (IOException e) {

        }
        FileUtils.closeQuietly((Closeable) in);
    }

    // Zhuyin tone marks
    public static boolean isSymbolKey(int key) {

        if (key == 714
                || key == 715
                || key == 713
                || key == 711
                || key == 729) {
            return true;
        }
        return false;
    }

    public static boolean isZhuyinOrSymbolKey(int key) {

        if ((key >= 0x3105 && key <= 0x3129)
                || key == 714
                || key == 715
                || key == 713
                || key == 711
                || key == 729) {
            return true;
        }
        return false;
    }

    public static boolean isInputKey(int key) {
        if (isZhuyinOrSymbolKey(key) || key == -5
                || key == 32 || key == 10) {
            return true;
        }
        return false;

    }
}
