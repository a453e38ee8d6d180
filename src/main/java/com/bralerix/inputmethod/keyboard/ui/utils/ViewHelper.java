/*
 * Chainable wrapper for looking up and adjusting views under a root view. Lookups go through a
 * per-instance id cache. find returns a new helper anchored at the found view, while findById
 * retargets this same helper. Setters act on the current view and skip silently when it is null.
 */
package com.bralerix.inputmethod.keyboard.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.WeakHashMap;

public class ViewHelper {
    private static WeakHashMap<Dialog, Void> dialogs;
    private Activity activity;
    private View current;
    private View root;
    private final SparseArray<View> views;

    static {
        dialogs = new WeakHashMap();
    }

    public ViewHelper() {
        this.views = new SparseArray();
    }

    public ViewHelper(View root) {
        this();
        this.root = root;
        this.current = root;
    }

    private ViewHelper wrap(View view) {
        return new ViewHelper(view);
    }

    /**
     * Misses are stored as null, but since get returns null for them too, a missing id is searched
     * again on every call.
     */
    private View findCached(int id) {
        View result = (View) this.views.get(id);
        if (result != null) {
            return result;
        }
        if (this.root != null) {
            result = this.root.findViewById(id);
        } else if (this.activity != null) {
            result = this.activity.findViewById(id);
        }
        this.views.put(id, result);
        return result;
    }

    public View getView() {
        return this.current;
    }

    /**
     * Casts without checking, so a current view of another type throws ClassCastException.
     */
    public ImageView asImageView() {
        return (ImageView) this.current;
    }

    public TextView asTextView() {
        return (TextView) this.current;
    }

    /**
     * The returned helper has the found view as its root and starts with an empty cache, so later
     * lookups through it search only under that view.
     */
    public ViewHelper find(int id) {
        return wrap(findCached(id));
    }

    public ViewHelper show() {
        return setVisibility(View.VISIBLE);
    }

    public ViewHelper setVisibility(int visibility) {
        // Skips the call when there is no current view or the visibility is already the requested
        // value.
        if (!(this.current == null || this.current.getVisibility() == visibility)) {
            this.current.setVisibility(visibility);
        }
        return this;
    }

    public ViewHelper hide() {
        return setVisibility(View.GONE);
    }

    public ViewHelper setView(View v) {
        this.current = v;
        return this;
    }

    /**
     * Changes this helper's current view, so later setters apply to the found view.
     */
    public ViewHelper findById(int id) {
        return setView(findCached(id));
    }

    /**
     * Prefers the activity, then the root's context, and returns null when neither is present.
     */
    public Context getContext() {
        if (this.activity != null) {
            return this.activity;
        }
        if (this.root != null) {
            return this.root.getContext();
        }
        return null;
    }

    public View getRoot() {
        return this.root;
    }

    public ViewHelper setClickListener(View.OnClickListener listener) {
        if (this.current != null) {
            this.current.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Views that are not ImageViews are left unchanged.
     */
    public ViewHelper setImage(Drawable drawable) {
        if (this.current instanceof ImageView) {
            ((ImageView) this.current).setImageDrawable(drawable);
        }
        return this;
    }
}
