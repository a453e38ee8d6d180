/*
 * Keeps the entries bound to one view id and forwards update and destroy to them in the order they
 * were added.
 */
package com.bralerix.inputmethod.keyboard.ui.entry.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 入口分组
 */

class EntryGroup {

    /**
     * Never empty, because the constructor adds the first entry.
     */
    private List<BaseEntry> entries;

    public EntryGroup(BaseEntry entry) {
        entries = new ArrayList<>();
        entries.add(entry);
    }

    public void destroy() {
        for (BaseEntry entry : entries) {
            entry.destroy();
        }
    }

    public void add(BaseEntry entry) {
        entries.add(entry);
    }

    protected void update(Object model) {
        for (BaseEntry entry : entries) {
            entry.update(model);
        }
    }
}
