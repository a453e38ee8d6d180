/*
 * Maps each kind of keyboard panel to the class to instantiate, to whether `PanelManager` keeps
 * one cached instance or builds a fresh one each time, and to where the panel is placed.
 * `PanelManager` uses `getModuleName` as the key for both its cache and its stack lookups, and
 * `createModule` to build panels reflectively.
 */
package com.bralerix.inputmethod.keyboard.ui.panel;

import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel.InstanceMode;
import com.bralerix.inputmethod.keyboard.ui.panel.base.Panel.Placement;
import com.bralerix.inputmethod.keyboard.ui.panel2.ChooseLanguagePanel;
import com.bralerix.inputmethod.keyboard.ui.panel2.FunContainerPanel;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.panel2.MenuBoard;
import com.bralerix.inputmethod.keyboard.ui.panel2.MoreSuggestionsBoard;
import com.bralerix.inputmethod.keyboard.ui.panel2.PasteExtractedBoard;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.extra.UpgradeHintModule;
import com.bralerix.inputmethod.keyboard.ui.guide.SmartReplyGuideModule;
import com.bralerix.inputmethod.keyboard.ui.guide.WeatherLocationTipModule;
import com.bralerix.inputmethod.keyboard.ui.guide.WeatherSuggestionGuideModule;
import com.bralerix.inputmethod.keyboard.ui.intelligent.IntelligentCalcView;
import com.bralerix.inputmethod.keyboard.ui.intelligent.SmartReplyView;

public enum PanelType {
    // Panel in the keyboard
    BOARD_INPUT(KeyboardPanelController.class, InstanceMode.SINGLEINSTANCE, Placement.BOARD),
    /**
     * Every board entry is single-instance, so closing one parks it in the cache and the next open
     * reuses the same object and view.
     */
    BOARD_EMOJI(FunContainerPanel.class, InstanceMode.SINGLEINSTANCE, Placement.BOARD),
    BOARD_MENU(MenuBoard.class, InstanceMode.SINGLEINSTANCE, Placement.BOARD),
    BOARD_MORE_SUGGESTION(MoreSuggestionsBoard.class, InstanceMode.SINGLEINSTANCE, Placement.BOARD),
    BOARD_PASTE_EXTRACTED(PasteExtractedBoard.class, InstanceMode.SINGLEINSTANCE, Placement.BOARD),
    BOARD_CHOOSE_LANGUAGE(ChooseLanguagePanel.class, InstanceMode.SINGLEINSTANCE, Placement.BOARD),

    // Extra
    EXTRA_UPDATE(UpgradeHintModule.class, InstanceMode.SINGLEINSTANCE, Placement.EXTRA),
    EXTRA_GAME_TOOL(ExtraGameToolModule.class, InstanceMode.SINGLEINSTANCE, Placement.EXTRA),

    // Dynamic panels
    BOARD_SMART_FEATURE(SmartReplyView.class, InstanceMode.STANDARD, Placement.POPUP),
    /**
     * Standard entries get a new instance on every open and `onDestroy` when closed.
     */
    BOARD_INTELLIGENT_CALC(IntelligentCalcView.class, InstanceMode.STANDARD, Placement.POPUP),

    // Popup for guide to help use IME
    POP_SMART_REPLY_GUIDE(SmartReplyGuideModule.class, InstanceMode.STANDARD, Placement.POPUP),
    POP_WEATHER_SUGGESTION_GUIDE(WeatherSuggestionGuideModule.class, InstanceMode.STANDARD, Placement.POPUP),
    POP_WEATHER_SUGGESTION_LOCATION_SERVICE_TIP(WeatherLocationTipModule.class, InstanceMode.STANDARD, Placement.POPUP);

    /**
     * Needs an accessible no-argument constructor for the `newInstance` call in `createModule`.
     */
    private Class moduleClass;

    private InstanceMode instanceMode;

    /**
     * Placement of the panel, exposed through `getLayer`.
     */
    private Placement layer;

    PanelType(Class moduleClass, InstanceMode mode, Placement layer) {
        this.moduleClass = moduleClass;
        this.instanceMode = mode;
        this.layer = layer;
    }

    /**
     * Instantiates `moduleClass` reflectively. Any exception is swallowed and null is returned,
     * and the cast to T is unchecked, so a wrong target type only fails where the caller assigns
     * the result.
     */
    public <T extends Panel> T createModule() {
        T module = null;
        try {
            module = (T) moduleClass.newInstance();
        } catch (Exception e) {
        }
        return module;
    }

    /**
     * Fully qualified class name, equal to `getClass().getName()` of any instance `createModule`
     * builds; this is what lets `PanelManager` match stack entries and cache keys to a type.
     */
    public String getModuleName() {
        return moduleClass.getName();
    }

    public InstanceMode getInstanceMode() {
        return instanceMode;
    }

    public Placement getLayer() {
        return layer;
    }
}
