/*
 * Base for entries bound to a view. init stores the view and binder and builds a ViewHelper, and
 * subclasses do their work in update and destroy.
 */
package com.bralerix.inputmethod.keyboard.ui.entry.base;

import android.view.View;

import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.utils.ViewHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 入口
 */

public abstract class BaseEntry {

    protected View view;
    protected EntryBinder binder;
    protected ViewHelper viewHelper;

    /**
     * Must run before update, because entries read view and viewHelper there.
     */
    public void init(View view, EntryBinder entryBinder) {
        this.view = view;
        this.binder = entryBinder;
        viewHelper = new ViewHelper(view);
    }

    protected abstract void update(Object model);

    protected abstract void destroy();

    public void onMessageEvent(ActionMessage actionMessage) {

    }

    /**
     * Holds the entry only weakly, so registering this subscriber on the bus does not keep the
     * entry alive. Once the entry is collected, messages are dropped.
     */
    public static class WeakSubscriber<T extends BaseEntry> {

        WeakReference<T> ref;

        public WeakSubscriber(T t) {
            ref = new WeakReference<T>(t);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ActionMessage msg) {
            if (ref.get() != null) {
                ref.get().onMessageEvent(msg);
            }
        }
    }
}
