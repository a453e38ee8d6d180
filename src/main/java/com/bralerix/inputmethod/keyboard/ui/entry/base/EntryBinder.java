/*
 * Maps view ids to groups of entries over one root view, with id 0 standing for the root itself.
 * bind initialises each entry on its view and adds it to that id's group. updateAll and destroyAll
 * fan out to every group.
 */
package com.bralerix.inputmethod.keyboard.ui.entry.base;

import android.util.SparseArray;
import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.utils.ViewHelper;

/**
 * 入口集合
 */

public class EntryBinder {

    protected View view;
    protected ViewHelper viewHelper;
    protected SparseArray<EntryGroup> entryGroups;

    public EntryBinder(View view) {
        this.view = view;
        viewHelper = new ViewHelper(view);
        entryGroups = new SparseArray<>();
    }

    public EntryBinder bind(int id, BaseEntry entry) {
        return bindReplacing(id, entry, false);
    }

    public EntryBinder bindReplacing(int id, BaseEntry entry, boolean replace) {
        if (entry != null) {
            // Id 0 binds the entry to the root view instead of to a child.
            if (id == 0) {
                entry.init(viewHelper.getRoot(), this);
            } else {
                entry.init(viewHelper.findById(id).getView(), this);
            }
            EntryGroup group = entryGroups.get(id);
            // With replace set, the old group's entries are destroyed before a new group takes the
            // id. Otherwise the entry joins the existing group.
            if (replace || group == null) {
                if (group != null) {
                    group.destroy();
                }
                group = new EntryGroup(entry);
                entryGroups.put(id, group);
            } else {
                group.add(entry);
            }
        }
        return this;
    }

    public EntryBinder bindRoot(BaseEntry entry) {
        return bind(0, entry);
    }

    public void destroyAll() {
        for (int i = 0; i < entryGroups.size(); i++) {
            entryGroups.valueAt(i).destroy();
        }
    }

    public void updateAll(Object model) {
        // Every entry gets the same model and casts it to its own type, so all entries on one
        // binder must expect the same model type.
        for (int i = 0; i < entryGroups.size(); i++) {
            entryGroups.valueAt(i).update(model);
        }
    }
}
