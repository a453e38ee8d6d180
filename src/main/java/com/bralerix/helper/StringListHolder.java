/*
 * Holds one static string list for the whole process; setStrings replaces its contents in place,
 * and getStrings returns that live list.
 */
package com.bralerix.helper;

import java.util.ArrayList;
import java.util.List;

public class StringListHolder {
    private static ArrayList<String> strings = new ArrayList<>();

    public static List<String> getStrings() {
        return strings;
    }

    public static void setStrings(List<String> s) {
        strings.clear();
        strings.addAll(s);
    }
}
