/*
 * Single-instance panel hosting a FunContainerLayout: createView inflates it, wires it to the
 * keyboard view's action listener, and binds a BackgroundEntry through an EntryBinder. The show,
 * hide, resume and destroy callbacks then delegate to the container, entry and binder, so
 * createView must run before any of them.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.analysis.AnalysisEngine;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.entry.background.BackgroundEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;

public class FunContainerPanel extends Panel {
    private FunContainerLayout container;
    private BackgroundEntry boardState;
    private EntryBinder presenter;

    @Override
    public View createView(ViewGroup parent) {
        container = FunContainerLayout.inflateLayout(LayoutInflater.from(BoardManager.getContext()));
        container.setKeyboardActionListener(BoardManager.getKeyboardView().getActionListener());

        boardState = new BackgroundEntry();
        presenter = new EntryBinder(container);
        // Binds the entry as root and pushes an initial update with a null argument; onResume
        // repeats the same update.
        presenter.bindRoot(boardState).updateAll(null);
        return container;
    }

    @Override
    public void onShow() {
        container.onShow();
        // The background is applied after the container's own show step each time the panel is
        // shown.
        boardState.applyBackground();
    }

    @Override
    public void onShowWithIntent(Intent intent) {
        // Only resets the analysis engine; unlike onShow it does not touch the container.
        AnalysisEngine.getInstance().reset();
    }

    @Override
    public void onHide() {
        container.release();
    }

    @Override
    public boolean isVisible() {
        return container.isShown();
    }

    @Override
    public InstanceMode getInstanceMode() {
        return InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onResume() {
        presenter.updateAll(null);
    }

    @Override
    public void onPause() {
        // The null check lets pause pass through before createView has built the container.
        if (container != null && container.isAnimojiShown()) {
            // When the animoji view is showing at pause, the board switches to its emoji page.
            container.showEmojiPage();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.destroyAll();
    }

    public FunContainerLayout getContainer() {
        return container;
    }
}
