/*
 * Coordinates the floating keyboard styles of the input method. Each onStartInputView reads the
 * float style, records a once-per-day first-use event for styles 2 to 5, and, when the style
 * changes or a new editor starts, clamps the keyboard container's width and margins to the screen
 * before broadcasting "action_refresh_keyboard". Layout values move between BoardManager
 * (container and current width), FloatingMarginCache (stored margins plus a flag that onStartInput
 * sets to force a reset and refreshKeyboard clears), and KeyboardSettings (stored width).
 * keyboardType and lastEditorInfo keep state between calls, and the touch handlers are created
 * lazily and cleared by resetValues.
 */
package com.bralerix.floating;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper2.DateUtils;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.InputRootView;
import com.bralerix.inputmethod.log.RnnTrace;

/**
 * PIP input view management
 */
public class InputViewManager {

    // Handlers
    private FloatingDragHandler floatTouchHandler;
    /**
     * Created on first handleFloatTouchEvent and reset through resetValues.
     */
    private FloatKeyboardTouchHandler pipTouchHandler;
    /**
     * Replaced on each initPipModule call when the PIP or split flag is on.
     */
    private RotationLayoutManager pipModule;

    // State
    private EditorInfo lastEditorInfo;
    /**
     * Float style seen on the previous onStartInputView; starts at 0, and a change triggers the
     * full reset path.
     */
    private int keyboardType;

    // Singleton
    private static volatile InputViewManager instance;
    private InputViewManager() {}

    public static InputViewManager getInstance() {
        if (instance == null) {
            synchronized (InputViewManager.class) {
                if (instance == null) {
                    instance = new InputViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Track first-use-daily for multiple keyboard types
     */
    private void recordFirstUseDaily(int type, EditorInfo editorInfo) {
        // Styles 2, 3 and 4/5 each keep their own stored date. The event fires only when that date
        // is empty or not today, and the new date is saved before sending, so a failed send still
        // counts for the day. Any other style returns at once.
        String key = "";
        String kb = "";

        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (type == 2) {
            // game keyboard
            key = "pref_first_use_game_kb_daily";
            kb = "game_kb";

            String lastUse = PrefUtils.getString(context, key, "");
            String cur = DateUtils.getToday();
            if ("".equals(lastUse) || !DateUtils.isSameDay(cur, lastUse)) {
                PrefUtils.putString(context, key, cur);
            } else {
                return;
            }
        } else if (type == 3) {
            // pip keyboard
            key = "pref_first_use_pip_kb_daily";
            kb = "pip_kb";

            String lastUse = PrefUtils.getString(context, key, "");
            String cur = DateUtils.getToday();
            if ("".equals(lastUse) || !DateUtils.isSameDay(cur, lastUse)) {
                PrefUtils.putString(context, key, cur);
            } else {
                return;
            }
        } else if (type == 4 || type == 5) {
            // float keyboard
            key = "pref_first_use_oppo_float_kb_daily";
            kb = "oppo_float_kb";

            String lastUse = PrefUtils.getString(context, key, "");
            String cur = DateUtils.getToday();
            if ("".equals(lastUse) || !DateUtils.isSameDay(cur, lastUse)) {
                PrefUtils.putString(context, key, cur);
            } else {
                return;
            }
        } else {
            return;
        }


        EventTracker.Extra extra = EventTracker.newExtra();
        if (editorInfo != null) {
            extra.putString("package_name", editorInfo.packageName);
        }
        // The editor's package name is attached only when an EditorInfo was supplied.
        RnnTrace.logCompletionDetailed(AppContext.getContext(), kb, "first_use_daily", "item", extra);

    }

    /**
     * Apply bottom margin, preventing oversized margins
     */
    private void applyBottomMargin(Context context, RelativeLayout.LayoutParams lp) {
        // Largest allowed bottom margin: screen height minus cached float height, keyboard height
        // and an optional 64dp bar. Example: 2400 - 300 - 800 - 168 = 1132, so a stored margin of
        // 1500 is lowered to 1132 and saved.
        int kbHeight = FloatingDimens.getCachedHeight();
        int earH = hasBottomBar() ? FloatingDimens.get64DpPx() : 0;
        int spanLimit = ScreenUtils.getScreenHeight(context) - kbHeight - BoardManager.getKeyboardHeight() - earH;

        boolean isPortrait = KeyboardUtils.isPortrait(context);

        // A non-positive limit leaves the margin untouched; lp.bottomMargin is only written when
        // clamping.
        if (FloatingMarginCache.getMargin(context, false, isPortrait) > spanLimit && spanLimit > 0) {
            lp.bottomMargin = spanLimit;
            FloatingMarginCache.setMargin(context, false, isPortrait, spanLimit);
        }
    }

    private boolean isSameEditorInfo(EditorInfo editorInfo) {
        // actionLabel and hintText are compared by reference, so equal text in different
        // CharSequence objects counts as a different editor; a null on either side also gives
        // false.
        return (this.lastEditorInfo != null && editorInfo != null &&
                this.lastEditorInfo.actionId == editorInfo.actionId &&
                this.lastEditorInfo.actionLabel == editorInfo.actionLabel &&
                this.lastEditorInfo.fieldId == editorInfo.fieldId &&
                this.lastEditorInfo.hintText == editorInfo.hintText &&
                this.lastEditorInfo.inputType == editorInfo.inputType &&
                this.lastEditorInfo.imeOptions == editorInfo.imeOptions);
    }

    /**
     * Apply landscape float keyboard layout
     * @return true if width was modified
     */
    private boolean applyLandscapeLayout(Context context, RelativeLayout.LayoutParams lp) {
        // Returns false outside landscape, leaving lp untouched.
        if (!KeyboardUtils.isLandscape(context)) {
            return false;
        }

        boolean widthModified = false;

        // === Determine cached width ===
        int cachedWidth = BoardManager.getKeyboardWidth();
        int newWidth;
        int screenW = ScreenUtils.getScreenWidth(context);

        // Read cached margins
        int cachedLeft = FloatingMarginCache.getMargin(context, true, false);

        // Calculate bounds
        int bottomLimit = 0;
        int minBottomLimit = ScreenHelper.isEarPhoneSupported() ? ScreenHelper.getVirtualKeyHeight() : 0;
        final boolean gestureNavSetting = ScreenHelper.isGestureNavSettingOn(context);
        int earInset = ScreenHelper.getEarHeight();
        final boolean rotated = RotationLayoutManager.isLandscapeMode(context);
        // Both branches compute the same width: screen minus ear inset minus either the virtual
        // key height (gesture navigation) or the home bar height. They differ only in the minimum
        // left margin: the ear inset when rotated, otherwise the home bar height unless gesture
        // navigation is on.
        if (rotated) {
            bottomLimit = earInset;
            newWidth = screenW - earInset - (gestureNavSetting ? minBottomLimit : ScreenHelper.getHomeBarHeight());
        } else {
            bottomLimit = gestureNavSetting ? 0 : ScreenHelper.getHomeBarHeight();
            newWidth = screenW - earInset - (gestureNavSetting ? minBottomLimit : ScreenHelper.getHomeBarHeight());
        }

        // A narrower cached width is kept as the target. Otherwise the width is clamped, the left
        // margin reset to 0 and both persisted; widthModified is true only if the cached width was
        // strictly wider. Example: cached 2000 against 1900 gives lp.width 1900 and true.
        if (cachedWidth < newWidth) {
            newWidth = cachedWidth;
        } else if (cachedWidth >= newWidth) {
            widthModified = cachedWidth > newWidth;
            //need re set margin 0
            cachedLeft = 0;
            lp.width = newWidth;
            lp.leftMargin = 0;

            // Save to cache
            KeyboardSettings.setFloatKeyboardWidth(newWidth);
            FloatingMarginCache.setMargin(context, true, false, 0);
        }

        // Also reports a change when lp still holds a width other than the target, such as a
        // narrower cached width not yet applied, so the caller refreshes.
        if (lp.width != newWidth) {
            widthModified = true;
        }

        // Keep the left margin at least at the left limit
        if (bottomLimit > 0 && cachedLeft < bottomLimit) {
            lp.leftMargin = bottomLimit;
            cachedLeft = bottomLimit;
            // Save to cache
            FloatingMarginCache.setMargin(context, true, false, cachedLeft);
        }

        // Check bound right
        int rightLimit = 0;
        // Largest left margin that keeps the keyboard on screen. Example: screen 2400, width 1600,
        // ear inset 100, no gesture navigation, not rotated: 2400 - 1600 - 100 = 700, so a stored
        // 900 becomes 700.
        if (rotated) {
            rightLimit = gestureNavSetting ? (screenW - newWidth - minBottomLimit) :
                    (screenW - newWidth - ScreenHelper.getHomeBarHeight());
        } else {
            rightLimit = gestureNavSetting ? (screenW - newWidth - earInset - minBottomLimit) :
                    (screenW - newWidth - earInset);
        }
        // A non-positive limit (keyboard as wide as the space) skips the clamp.
        if (cachedLeft > rightLimit && rightLimit > 0) {
            lp.leftMargin = rightLimit;
            FloatingMarginCache.setMargin(context, true, false, lp.leftMargin);
        }

        return widthModified;
    }

    /**
     * Apply portrait float keyboard layout
     * @return true if width was modified
     */
    private boolean applyPortraitLayout(Context context, RelativeLayout.LayoutParams lp) {
        // Returns false in portrait; the clamping below runs only otherwise.
        if (KeyboardUtils.isPortrait(context)) {
            return false;
        }

        boolean widthModified = false;

        // === Determine cached width ===
        int cachedWidth = BoardManager.getKeyboardWidth();
        int newWidth;
        int screenW = ScreenUtils.getScreenWidth(context);

        // Read cached margins
        int cachedLeft = FloatingMarginCache.getMargin(context, true, false);

        // When this is true, a wider cached width is clamped without reporting widthModified.
        boolean isGestureNav = ScreenLayoutHelper.isEarPhoneSupported();
        int earInset = ScreenLayoutHelper.getTopInset();

        final boolean rotated = RotationLayoutManager.isLandscapeMode(context);
        // A minimum left margin applies only in the rotated state.
        int rightInset = rotated ? earInset : 0;
        newWidth = screenW - earInset;

        if (cachedWidth < newWidth) {
            newWidth = cachedWidth;
        } else if (cachedWidth >= newWidth) {
            widthModified = cachedWidth > newWidth && !isGestureNav;
            //need re set margin 0
            cachedLeft = 0;
            lp.width = newWidth;
            lp.leftMargin = 0;

            // Save to cache
            KeyboardSettings.setFloatKeyboardWidth(newWidth);
            FloatingMarginCache.setMargin(context, true, false, 0);
        }

        if (lp.width != newWidth) {
            widthModified = true;
        }

        // Keep the left margin at least at the left inset
        if (rightInset > 0 && cachedLeft < rightInset) {
            lp.leftMargin = rightInset;
            cachedLeft = rightInset;
            // Save to cache
            FloatingMarginCache.setMargin(context, true, false, cachedLeft);
        }

        // Check bound right
        int rightLimit = 0;
        // Example: screen 2400, width 1600, inset 100: rotated gives 800, otherwise 700.
        if (rotated) {
            rightLimit = screenW - newWidth;
        } else {
            rightLimit = screenW - newWidth - earInset;
        }

        if (cachedLeft > rightLimit && rightLimit > 0) {
            lp.leftMargin = rightLimit;
            FloatingMarginCache.setMargin(context, true, false, lp.leftMargin);
        }

        return widthModified;
    }

    /**
     * Force keyboard refresh
     */
    private void refreshKeyboard() {
        // Clearing the flag here means the reset requested by onStartInput triggers at most one
        // refresh.
        FloatingMarginCache.setCacheEnabled(false);
        Intent intent = new Intent("action_refresh_keyboard");
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
    }

    /**
     * Update keyboard layout
     * @return true if width was modified
     */
    private boolean updateKeyboardLayout() {
        boolean widthModified = false;

        View boardView = BoardManager.getKeyboardContainer();
        InputRootView rootView = BoardManager.getRootView();
        // Without the container, root view or a context, no layout is touched and false is
        // returned.
        if (boardView == null || rootView == null) {
            return widthModified;
        }

        Context context = AppContext.getContext();
        if (context == null) {
            return widthModified;
        }

        // Assumes the container sits in a RelativeLayout; other parameter types would throw
        // ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) boardView.getLayoutParams();

        // The landscape flag takes precedence, so at most one width routine runs.
        if (FeatureFlags.DEV_FLAG_LANDSCAPE_FLOAT) {
            widthModified = applyLandscapeLayout(context, lp);
        } else if (FeatureFlags.DEV_FLAG_FLOAT) {
            widthModified = applyPortraitLayout(context, lp);
        }

        // The bottom margin is checked in every case, and setLayoutParams then applies all changes
        // to the view.
        applyBottomMargin(context, lp);
        boardView.setLayoutParams(lp);

        return widthModified;
    }

    /**
     * Initialize PIP module
     */
    public void initPipModule(Context context) {
        // Unregistering the previous module first keeps rotation listeners from piling up across
        // calls.
        if (FeatureFlags.DEV_FLAG_PIP || FeatureFlags.DEV_FLAG_SPLIT) {
            if (pipModule != null) {
                pipModule.unregisterRotationListener(context);
                pipModule = null;
            }
            pipModule = new RotationLayoutManager();
            pipModule.registerRotationListener(context, null);
        }
    }

    /**
     * Handle on-start-input event
     */
    public void onStartInput(EditorInfo info, boolean restarting) {
        Logger.d("onStartInput, restarting: " + restarting);
        if (FloatingStyles.isLargeScreenFlag()) {
            // For styles 4/5, when the current style reads 0, stored margins are dropped, the
            // reset flag is raised and the root view hidden until the next refresh.
            final boolean floatType = (keyboardType == 4
                    || keyboardType == 5);
            if (floatType && (FloatingStyles.getFloatStyle() == 0)) {
                Logger.d("onStartInput, resetPosition");
                FloatingMarginCache.clearCache();
                FloatingMarginCache.setCacheEnabled(true);
                final View rootView = BoardManager.getRootView();
                if (rootView != null) {
                    rootView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Apply float settings
     */
    public void applyFloatSetting(boolean newState) {
        // Assumes the locator holds a KeyboardSettings for SERVICE_SETTING; otherwise the cast or
        // the call fails.
        KeyboardSettings settingsService = (KeyboardSettings) ServiceLocator.get(ServiceType.SERVICE_SETTING);
        settingsService.setFloatingMode(newState, KeyboardUtils.isPortrait(AppContext.getContext()));
        refreshKeyboard();
    }

    /**
     * Handle the touch.
     */
    public boolean handleTouchEvent(Context context, MotionEvent event) {
        // Created on first use and then reused, so its drag state carries over between touches
        // until resetValues.
        if (floatTouchHandler == null) {
            floatTouchHandler = new FloatingDragHandler();
        }
        return floatTouchHandler.handleTouch(context, event);
    }

    public void onStartInputView(EditorInfo info, boolean restarting) {
        Logger.d("onStartInputView, restarting: " + restarting);
        // Any style above 0 is a float style; 2 and 3 also count as landscape styles for theming
        // and the game tool.
        final int newKeyboardType = FloatingStyles.getFloatStyle();
        FloatKeyboardMode.getInstance().setMode(newKeyboardType);
        final boolean floatType = (newKeyboardType > 0);
        final boolean landscapeType = (newKeyboardType == 2 ||
                newKeyboardType == 3);

        // Runs on every view start; the stored daily date limits events to one per style per day.
        if (landscapeType || newKeyboardType == 4
                || newKeyboardType == 5) {
            recordFirstUseDaily(newKeyboardType, info);
        }

        // A style change always closes the game tool panel, resets state, re-themes and refreshes,
        // so the width result is not needed here.
        if (keyboardType != newKeyboardType) {
            keyboardType = newKeyboardType;
            Logger.d("closeGameToolModule");
            BoardManager.closeBoard(PanelType.EXTRA_GAME_TOOL);
            resetValues();
            FloatingMarginCache.clearCache();
            RotationLayoutManager.refreshRotation(AppContext.getContext());
            if (floatType) {
                updateKeyboardLayout();
            }
            FloatKeyboardThemeSwitcher.switchTheme(AppContext.getContext(), restarting, landscapeType);
            refreshKeyboard();
            Logger.d("refreshKeyboard");
        } else if (!restarting || !isSameEditorInfo(info)) {
            if (floatType) {
                lastEditorInfo = info;
                resetValues();
                RotationLayoutManager.refreshRotation(AppContext.getContext());
                boolean widthModified = updateKeyboardLayout();
                // Refreshes when the width changed or onStartInput raised the reset flag;
                // otherwise styles 2/3 just re-enable the game tool's text field.
                if (widthModified || FloatingMarginCache.isCacheEnabled()) {
                    Logger.d("onStartInputView isResetPosition: " + FloatingMarginCache.isCacheEnabled());
                    refreshKeyboard();
                } else {
                    if (landscapeType) {
                        ExtraGameToolModule game = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
                        if (game != null) {
                            game.enableEditText();
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if game keyboard is enabled
     */
    public boolean isGameKeyboard() {
        return FloatingStyles.isFloatingEnabled();
    }

    /**
     * Handle PIP float keyboard touch
     */
    public boolean handleFloatTouchEvent(Context context, MotionEvent event) {
        if (pipTouchHandler == null) {
            pipTouchHandler = new FloatKeyboardTouchHandler();
        }
        return pipTouchHandler.handleTouch(context, event);
    }

    /**
     * Check if PIP is enabled
     */
    public boolean isPipEnabled() {
        return FloatingStyles.isFloatModeActive();
    }

    /**
     * Check if float feature is enabled
     */
    public boolean isFloatEnabled() {
        return FloatingStyles.isFloatingWindowSupported();
    }

    /**
     * Check if split feature is enabled
     */
    public boolean isSplitEnabled() {
        return FloatingStyles.isFloatingSplitSupported();
    }

    /**
     * Check if has bottom bar
     */
    public boolean hasBottomBar() {
        return FloatingStyles.isFloatAnyStyle();
    }

    /**
     * Check if OPPO float feature is enabled
     */
    public boolean isOppoFloat() {
        return FloatingStyles.isFloatSettingAvailable();
    }

    /**
     * Reset all values
     */
    public void resetValues() {
        Logger.d("resetValues");
        // Both handlers are created lazily, so either may still be null here.
        if (floatTouchHandler != null) {
            floatTouchHandler.resetMargins();
        }
        if (pipTouchHandler != null) {
            pipTouchHandler.resetValues();
        }
    }
}
