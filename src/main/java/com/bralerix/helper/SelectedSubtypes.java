/*
 * Keeps one process-wide, lazily created list of selected subtypes. toggleSubtype adds a subtype
 * or removes it if it is already present, and getSubtypes exposes the list.
 */
package com.bralerix.helper;

import com.bralerix.subtype.InputSubtype;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding a toggled selection of subtypes.
 */
public class SelectedSubtypes {
    private static SelectedSubtypes instance = null;
    private List<InputSubtype> subtypes;

    public static SelectedSubtypes getInstance() {
        if (instance == null) {
            instance = new SelectedSubtypes();
        }

        return instance;
    }

    public void toggleSubtype(InputSubtype subtype) {
        if (subtypes == null) {
            subtypes = new ArrayList<>();
        }

        // Membership and removal go through equals, so toggling the same subtype twice restores
        // the list.
        if (subtypes.contains(subtype)) {
            subtypes.remove(subtype);
        } else {
            subtypes.add(subtype);
        }
    }

    public List<InputSubtype> getSubtypes() {
        if (subtypes == null) {
            subtypes = new ArrayList<>();
        }

        // The live list is returned, so changes a caller makes show up for every other user.
        return subtypes;
    }
}
