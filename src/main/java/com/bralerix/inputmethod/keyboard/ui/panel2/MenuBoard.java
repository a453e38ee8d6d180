/*
 * Shows the menu as a keyboard board kept to a single instance. Each onShowWithIntent records a
 * menu-show event and creates a new CachedMenuView, and createView builds the root view from that
 * menu view, so onShowWithIntent must run first. createView binds a MenuEntry and a
 * BackgroundEntry to the menu's container through one EntryBinder. Show and hide pass the
 * animation flag to the menu view, and showing also refreshes every bound entry.
 */
package com.bralerix.inputmethod.keyboard.ui.panel2;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.analysis.AnalysisEngine;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.inputmethod.keyboard.ui.entry.base.EntryBinder;
import com.bralerix.inputmethod.keyboard.ui.entry.background.BackgroundEntry;
import com.bralerix.inputmethod.keyboard.ui.entry.background.MenuEntry;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.panel.base.ShowHidePanel;
import com.bralerix.menu.view.CachedMenuView;
import com.bralerix.menu.view.MenuLayout;
import com.bralerix.menu.view.MenuView;

public class MenuBoard extends ShowHidePanel {
    private View rootView;
    private MenuView menuPanel;
    private EntryBinder viewBinder;
    private BackgroundEntry viewModel;

    @Override
    public View createView(ViewGroup container) {
        // The same MenuEntry is the menu's listener and a bound root of the binder, so the menu
        // and the binder work on one object.
        MenuEntry menuEntry = new MenuEntry();
        menuPanel.setListener(menuEntry);
        // The menu sets its theme on the context it is given, which the running input method
        // refuses, so it gets a themed wrapper of it.
        rootView = menuPanel.createView(new ContextThemeWrapper(BoardManager.getContext(), R.style.AppTheme), container);
        viewModel = new BackgroundEntry();
        // The cast assumes the menu view's root is a MenuLayout, and the binder is given its
        // container rather than the whole root.
        viewBinder = new EntryBinder(((MenuLayout) rootView).getRLContainer());
        viewBinder.bindRoot(menuEntry)
                .bindRoot(viewModel)
                .updateAll(null);
        return rootView;
    }

    @Override
    public void onShowWithIntent(Intent intent) {
        AnalysisEngine.getInstance().recordMenuShow();
        menuPanel = new CachedMenuView();
    }

    @Override
    public void onShowAnimated(boolean byPageIn) {
        menuPanel.show(byPageIn);
        viewBinder.updateAll(null);
    }

    @Override
    public void onHideAnimated(boolean byPageOut) {
        menuPanel.hide(byPageOut);
    }

    @Override
    public boolean isVisible() {
        // Stays false until onShowWithIntent has created the menu view.
        return menuPanel != null && menuPanel.isShowing();
    }

    @Override
    public Panel.InstanceMode getInstanceMode() {
        return Panel.InstanceMode.SINGLEINSTANCE;
    }

    @Override
    public void onDestroy() {
        // Assumes createView has run, since the binder is created there.
        viewBinder.destroyAll();
    }

    public View getView() {
        return rootView;
    }
}
