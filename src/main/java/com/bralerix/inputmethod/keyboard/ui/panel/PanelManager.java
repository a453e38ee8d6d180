/*
 * Manages a stack of keyboard panels inside one container view. `open` pushes a newly built or
 * cached panel and hides the one beneath it, while `close`, `popToRoot` and `clearStack` pop
 * panels and recycle them. Recycling removes the view on a later turn of the main looper. It then
 * destroys standard panels, or parks single-instance ones in a cache keyed by class name so the
 * next open reuses them. Back, pause and resume reach only the top of the stack, and `release`
 * tears everything down at once, which `setContainer` does before attaching a new container.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.common.config.FeatureFlags;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel.InstanceMode;
import com.bralerix.inputmethod.keyboard.ui.panel.base.ShowHidePanel;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PanelManager {

    /**
     * The top of the stack is the visible panel; entries below it have had `onHide` called by
     * `open`.
     */
    public Stack<Panel> panelStack = new Stack<>();
    /**
     * Single-instance panels that are not on the stack, keyed by class name, which equals
     * `PanelType.getModuleName` because `createModule` instantiates that exact class.
     */
    private Map<String, Panel> cachedModules = new HashMap<>();
    /**
     * Bound to the main looper, so deferred view removal always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup container;

    public PanelManager(ViewGroup container) {
        attach(container);
    }

    private void showModule(Panel module) {
        module.onShow();
    }

    /**
     * Works like `recycleModule` but hides through `ShowHidePanel` so the caller chooses whether
     * to animate; any other panel type is rejected with `IllegalArgumentException`.
     */
    private void removeModule(final Panel module, boolean animated) {
        if (!(module instanceof ShowHidePanel)) {
            throw new IllegalArgumentException("invalid module type");
        }
        ((ShowHidePanel) module).onHideAnimated(animated);

        // The view stays in the container until the main looper runs this task, after the hide
        // call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                container.removeView(module.view);
                if (module.getInstanceMode() != InstanceMode.SINGLEINSTANCE) {
                    module.onDestroy();
                } else {
                    cachedModules.put(module.getClass().getName(), module);
                }
            }
        });
    }

    /**
     * Stores the container and, when the feature flag is on, preloads the more-suggestions board
     * into the cache so its first open skips building the view.
     */
    private void attach(ViewGroup container) {
        this.container = container;
        if (FeatureFlags.preloadMoreSuggestionBoard) {
            preload(PanelType.BOARD_MORE_SUGGESTION, null);
        }
    }

    private void pauseModule(Panel module) {
        module.onHide();
    }

    /**
     * Takes a single-instance panel out of the cache if present, otherwise builds one and its view
     * against the container. The view is added only when it has no parent, so an already attached
     * view is not added twice. `onShow` is called last in every case.
     */
    private Panel createPanel(PanelType type, Intent intent) {
        Panel createdModule;
        if (type.getInstanceMode() == InstanceMode.SINGLEINSTANCE) {
            createdModule = cachedModules.get(type.getModuleName());
            if (createdModule != null) {
                createdModule.onHideWithIntent(intent);
                cachedModules.remove(type.getModuleName());
            } else {
                createdModule = type.createModule();
                createdModule.onShowWithIntent(intent);
                createdModule.view = createdModule.createView(container);
            }
        } else {
            createdModule = type.createModule();
            createdModule.onShowWithIntent(intent);
            createdModule.view = createdModule.createView(container);
        }

        if (createdModule.view.getParent() == null) {
            container.addView(createdModule.view);
        }
        createdModule.onShow();
        return createdModule;
    }

    /**
     * Hides the panel now and defers view removal; afterwards standard panels get `onDestroy` and
     * single-instance panels go back into `cachedModules` for `createPanel` to reuse.
     */
    private void recycleModule(final Panel module) {
        module.onHide();
        handler.post(new Runnable() {
            @Override
            public void run() {
                container.removeView(module.view);
                if (module.getInstanceMode() != InstanceMode.SINGLEINSTANCE) {
                    module.onDestroy();
                } else {
                    cachedModules.put(module.getClass().getName(), module);
                }
            }
        });
    }

    public Panel currentModule() {
        return panelStack.isEmpty() ? null : panelStack.peek();
    }

    /**
     * Close a panel if it is on top
     *
     * @param type
     * @return
     */
    public PanelManager close(PanelType type) {
        // Acts only when the top panel is of the given type. For example, with stack [INPUT,
        // MENU], `close(BOARD_MENU)` recycles MENU and calls `onShow` on INPUT, while
        // `close(BOARD_INPUT)` does nothing.
        if (!panelStack.isEmpty() && panelStack.peek().getClass().getName().equals(type.getModuleName())) {
            if (panelStack.size() > 0) {
                recycleModule(panelStack.peek());
                panelStack.pop();
            }
            if (panelStack.size() > 0) {
                showModule(panelStack.peek());
            }
        }
        return this;
    }

    /**
     * Close a panel if it is on top, with animation
     *
     * @param type
     * @return
     */
    public PanelManager closeAnimated(PanelType type, boolean animated) {
        if (!panelStack.isEmpty() && panelStack.peek().getClass().getName().equals(type.getModuleName())) {
            if (panelStack.size() > 0) {
                removeModule(panelStack.peek(), animated);
                panelStack.pop();
            }
            if (panelStack.size() > 0) {
                showModule(panelStack.peek());
            }
        }
        return this;
    }

    /**
     * Releases every panel against the old container before switching, so no view or cache entry
     * still belongs to it; `attach` may then preload into the new container.
     */
    public void setContainer(ViewGroup container) {
        release();
        this.attach(container);
    }

    /**
     * Preload a single instance panel into the cache, it is added to the container when opening
     *
     * @param type
     * @param intent
     */
    public void preload(PanelType type, Intent intent) {
        // Standard panels are ignored, and an already cached single-instance panel is left as is,
        // so repeated preloads build at most one instance. The view is created but not added to
        // the container.
        if (type.getInstanceMode() == InstanceMode.SINGLEINSTANCE) {
            Panel createdModule;
            createdModule = cachedModules.get(type.getModuleName());
            if (createdModule == null) {
                createdModule = type.createModule();
                createdModule.onShowWithIntent(intent);
                createdModule.view = createdModule.createView(container);
                cachedModules.put(createdModule.getClass().getName(), createdModule);
            }
        }
    }

    /**
     * Find an opened panel in the stack
     *
     * @param type
     * @param <T>
     * @return
     */
    public <T extends Panel> T findModule(PanelType type) {
        Panel createdModule = null;
        // Searches from the bottom of the stack, so the first match is the oldest open panel of
        // that type; returns null when none matches.
        for (Panel panel : panelStack) {
            if (panel.getClass().getName().equals((type.getModuleName()))) {
                createdModule = panel;
                break;
            }
        }
        return (T) createdModule;
    }

    /**
     * Recycles down to one panel, leaving the bottom entry in place; an empty or one-entry stack
     * is unchanged.
     */
    public PanelManager popToRoot() {
        while (panelStack.size() > 1) {
            recycleModule(panelStack.peek());
            panelStack.pop();
        }
        return this;
    }

    /**
     * Open a panel, if it is a single instance panel and the panel is opened, it will do nothing
     *
     * @param type
     * @param intent
     * @return
     */
    public PanelManager open(PanelType type, Intent intent) {
        // Only the top panel is compared, so reopening the visible single-instance panel is a
        // no-op. For example, `open(BOARD_MENU)` while MENU is on top returns at once.
        if (panelStack.size() > 0) {
            if (type.getInstanceMode() == InstanceMode.SINGLEINSTANCE
                    && type.getModuleName().contentEquals(panelStack.peek().getClass().getName())) {
                return this;
            }
            // The current top is hidden before the new panel is built and pushed, so it stays
            // hidden until a close shows it again.
            pauseModule(panelStack.peek());
        }
        panelStack.push(createPanel(type, intent));
        return this;
    }

    /**
     * Close all panels in the stack
     */
    public PanelManager clearStack() {
        while (panelStack.size() > 0) {
            recycleModule(panelStack.peek());
            panelStack.pop();
        }
        return this;
    }

    /**
     * Remove cache instance panel if exists
     *
     * @param type
     */
    public void removeCached(PanelType type) {
        if (cachedModules != null) {
            cachedModules.remove(type.getModuleName());
        }
    }

    public Panel getCached(PanelType type) {
        return (cachedModules != null && cachedModules.containsKey(type.getModuleName())) ? cachedModules.get(type.getModuleName()) : null;
    }

    /**
     * Release all panels
     */
    public void release() {
        // Unlike `recycleModule`, views are removed and panels destroyed immediately, and
        // single-instance panels on the stack are destroyed instead of cached.
        while (panelStack.size() > 0) {
            Panel module = panelStack.peek();
            module.onHide();
            container.removeView(module.view);
            module.onDestroy();
            panelStack.pop();
        }

        // Cached panels are destroyed as well, leaving the manager empty for a later `attach`.
        for (Panel module : cachedModules.values()) {
            module.onDestroy();
        }
        cachedModules.clear();
    }

    public boolean onBackPressed() {
        // Returns false on an empty stack; otherwise the top panel decides whether it consumed the
        // back press.
        return !panelStack.isEmpty() && panelStack.peek().onBackPressed();
    }

    public void onPause() {
        if (!panelStack.isEmpty()) {
            panelStack.peek().onPause();
        }
    }

    public void onResume() {
        if (!panelStack.isEmpty()) {
            panelStack.peek().onResume();
        }
    }
}
