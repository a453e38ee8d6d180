package com.bralerix.inputmethod.keyboard.ui.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.LocaleManager;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.floating.FloatingStyles;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionManager;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.pop.PopupManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The input view and its panels. The input view has one container per placement: boards go into
 * the keyboard container, extra modules into the extra container above it and pop-ups into the
 * pop container over it. Each container has its own PanelManager, and a panel type is opened,
 * closed and found in the one of its placement.
 */
public class BoardManager {
    private static Context sContext;
    private static InputRootView sRootView;
    private static RelativeLayout sKeyboardContainer;
    private static RelativeLayout sExtraContainer;
    private static RelativeLayout sPopContainer;
    private static final Map<Panel.Placement, PanelManager> sManagers = new EnumMap<>(Panel.Placement.class);

    private BoardManager() {
    }

    /**
     * Builds the input view for the input method and opens the input board in it. The panels of
     * an input view built before are released first.
     */
    public static View createInputView(Context context) {
        for (PanelManager manager : sManagers.values()) {
            manager.release();
        }
        sManagers.clear();
        sContext = context;
        sRootView = (InputRootView) LayoutInflater.from(context).inflate(R.layout.input_root_view, null);
        sKeyboardContainer = (RelativeLayout) sRootView.findViewById(R.id.keyboard_container);
        sExtraContainer = (RelativeLayout) sRootView.findViewById(R.id.extra_container);
        sPopContainer = (RelativeLayout) sRootView.findViewById(R.id.pop_container);
        sManagers.put(Panel.Placement.BOARD, new PanelManager(sKeyboardContainer));
        sManagers.put(Panel.Placement.EXTRA, new PanelManager(sExtraContainer));
        sManagers.put(Panel.Placement.POPUP, new PanelManager(sPopContainer));
        showBoard(PanelType.BOARD_INPUT);
        return sRootView;
    }

    /**
     * The input method's context, or the application's before the input view is built.
     */
    public static Context getContext() {
        return sContext != null ? sContext : AppContext.getContext();
    }

    /**
     * Opens the panel on top of its container. A single-instance panel already on top stays.
     */
    public static void showBoard(PanelType type) {
        PanelManager manager = sManagers.get(type.getLayer());
        if (manager != null) {
            manager.open(type, null);
        }
    }

    /**
     * Closes the panel if it is the top one of its container.
     */
    public static void closeBoard(PanelType type) {
        PanelManager manager = sManagers.get(type.getLayer());
        if (manager != null) {
            manager.close(type);
        }
    }

    /**
     * Closes a show-hide panel on top of its container, playing its hide animation or not.
     */
    public static void closeBoard(PanelType type, boolean animated) {
        PanelManager manager = sManagers.get(type.getLayer());
        if (manager != null) {
            manager.closeAnimated(type, animated);
        }
    }

    /**
     * The open panel of this type, or null when it is not open.
     */
    public static Panel getBoard(PanelType type) {
        PanelManager manager = sManagers.get(type.getLayer());
        return manager != null ? manager.findModule(type) : null;
    }

    /**
     * A closed panel of this type kept for reuse, or null when none is kept.
     */
    public static Panel getCachedBoard(PanelType type) {
        PanelManager manager = sManagers.get(type.getLayer());
        return manager != null ? manager.getCached(type) : null;
    }

    /**
     * The keyboard shows again: the top panel of each container resumes.
     */
    public static void onResume() {
        for (PanelManager manager : sManagers.values()) {
            manager.onResume();
        }
    }

    public static void onPause() {
        for (PanelManager manager : sManagers.values()) {
            manager.onPause();
        }
    }

    /**
     * Back goes to the keyboard's popup, then the top pop-up, then the top extra module, then the
     * top board. True when one of them took it.
     */
    public static boolean onBackPressed() {
        if (PopupManager.getInstance().handleBack()) {
            return true;
        }
        for (Panel.Placement placement : new Panel.Placement[]{Panel.Placement.POPUP, Panel.Placement.EXTRA,
                Panel.Placement.BOARD}) {
            PanelManager manager = sManagers.get(placement);
            if (manager != null && manager.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPanelShowing(PanelType type) {
        Panel panel = getBoard(type);
        return panel != null && panel.isVisible();
    }

    /**
     * True while a board is open over the input board.
     */
    public static boolean isAnyBoardShowing() {
        PanelManager manager = sManagers.get(Panel.Placement.BOARD);
        return manager != null && manager.panelStack.size() > 1;
    }

    private static KeyboardPanelController getInputBoard() {
        PanelManager manager = sManagers.get(Panel.Placement.BOARD);
        if (manager == null) {
            return null;
        }
        Panel panel = manager.findModule(PanelType.BOARD_INPUT);
        return (KeyboardPanelController) (panel != null ? panel : manager.getCached(PanelType.BOARD_INPUT));
    }

    public static KeyboardView getKeyboardView() {
        KeyboardPanelController inputBoard = getInputBoard();
        return inputBoard != null ? inputBoard.getKeyboardView() : null;
    }

    public static FunctionStripView getFunctionStripView() {
        KeyboardPanelController inputBoard = getInputBoard();
        return inputBoard != null ? inputBoard.getFunctionStripView() : null;
    }

    public static KeyboardActionManager getActionManager() {
        KeyboardPanelController inputBoard = getInputBoard();
        return inputBoard != null ? inputBoard.getKeyboardActionManager() : null;
    }

    public static InputRootView getRootView() {
        return sRootView;
    }

    /**
     * The container of the boards; its width is the keyboard's, narrower in one-hand mode.
     */
    public static RelativeLayout getKeyboardContainer() {
        return sKeyboardContainer;
    }

    public static RelativeLayout getExtraView() {
        return sExtraContainer;
    }

    public static RelativeLayout getPopContainer() {
        return sPopContainer;
    }

    /**
     * The left edge of the input view on the screen, from which the board's margins count.
     */
    public static int getBoardLeft() {
        if (sRootView == null) {
            return 0;
        }
        int[] location = new int[2];
        sRootView.getLocationOnScreen(location);
        return location[0];
    }

    public static int getKeyboardWidth() {
        return KeyboardSettings.getKeyboardWidth(getContext().getResources(), getContext());
    }

    public static int getKeyboardHeight() {
        return KeyboardSettings.getKeyboardHeightByMode(getContext());
    }

    /**
     * The least height of a word in the suggestion grids: that of the suggestion strip.
     */
    public static int getSuggestionItemHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
    }

    /**
     * Whether the keyboard types this language ("zh") or this locale ("zh_TW").
     */
    public static boolean isLanguage(String language) {
        Locale locale = LocaleManager.getInstance().getCurrentLocale();
        return locale != null && (language.equals(locale.getLanguage()) || language.equals(locale.toString()));
    }

    /**
     * Whether the keyboard floats in one of the floating styles.
     */
    public static boolean isFloatingStyle() {
        return FloatingStyles.getFloatStyle() > 0;
    }

    public static void showToast(String text, int duration) {
        Toast.makeText(getContext(), text, duration).show();
    }
}
