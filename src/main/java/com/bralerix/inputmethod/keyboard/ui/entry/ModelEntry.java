/*
 * Narrows the untyped update to updateModel by casting the model to EntryModel, and gives
 * subclasses an empty destroy.
 */
package com.bralerix.inputmethod.keyboard.ui.entry;

import com.bralerix.inputmethod.keyboard.ui.entry.base.BaseEntry;
import com.bralerix.inputmethod.keyboard.ui.model.EntryModel;

/**
 * 处理数据的相关的入口
 */

public abstract class ModelEntry extends BaseEntry {

    public abstract void updateModel(EntryModel model);

    @Override
    protected void update(Object model) {
        updateModel((EntryModel) model);
    }

    @Override
    protected void destroy() {

    }
}
