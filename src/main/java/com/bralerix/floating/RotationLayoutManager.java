/*
 * Tracks the default display's rotation in a static field and re-lays out floating keyboard views
 * when the device flips directly between the two landscape sides. registerRotationListener must
 * run first: it fetches the DisplayManager, seeds the rotation and registers the listener.
 * onDisplayChanged then filters to the default display and records a changed rotation. If a
 * floating keyboard is active, it dismisses popups, resets emoji data and runs the layout steps on
 * a 90/270 swap, then notifies the RotationListener. The layout steps clamp the pop container's
 * width and left margin against the ear height and navigation insets, storing the margin in
 * FloatingMarginCache, and reapply padding to the input, emoji, menu, suggestion and paste boards.
 */
package com.bralerix.floating;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.android.inputmethod.pinyin.ComposingView;
import com.android.inputmethod.pinyin.PinyinEngine;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper2.KeyboardPaddingUtils;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.FunContainerLayout;
import com.bralerix.inputmethod.keyboard.KeyboardSetup;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.listener.FloatKeyboardMode;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.FunContainerPanel;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.panel2.MenuBoard;
import com.bralerix.inputmethod.keyboard.ui.panel2.MoreSuggestionsBoard;
import com.bralerix.inputmethod.keyboard.ui.panel2.PasteExtractedBoard;
import com.bralerix.popup.PopupManager;

public class RotationLayoutManager {
    /**
     * -1 means no rotation has been read yet, so the first display event always counts as a
     * change. The field is static, so every instance shares it; updateRotation, refreshRotation
     * and the listener all write it.
     */
    private static int currentRotation = -1;

    private WindowManager windowManager;
    /**
     * Set only in registerRotationListener; onDisplayChanged calls getDisplay on it, so events
     * rely on that method having run.
     */
    private DisplayManager displayManager;
    private RotationListener rotationListener;

    /**
     * Only display changes are acted on; add and remove events are ignored.
     */
    private DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {

        }

        @Override
        public void onDisplayRemoved(int displayId) {

        }

        @Override
        public void onDisplayChanged(int displayId) {
            Context context = AppContext.getContext();
            if (context == null) {
                return;
            }
            // Fetched lazily on the first event and reused afterwards.
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay == null) {
                return;
            }
            int defaultDisplayId = defaultDisplay.getDisplayId();
            // Changes on secondary displays are ignored; only the default display drives layout.
            if (displayId != defaultDisplayId) {
                return;
            }
            Display display = displayManager.getDisplay(displayId);
            if (display == null) {
                return;
            }

            int rotation = display.getRotation();
            Logger.debug("onDisplayChanged displayId :" + displayId + " rotation : " + rotation);
            int oldRotation = getCurrentRotation();

            // Display changes that leave rotation as it was stop here, with nothing reset or
            // notified.
            if (oldRotation == rotation) {
                return;
            }

            // The new rotation is stored and InputViewManager reset before the floating-mode
            // check, so both happen even when no floating keyboard is active.
            setCurrentRotation(rotation);
            InputViewManager.getInstance().resetValues();
            if (!FloatKeyboardMode.getInstance().isActive()) {
                return;
            }

            // Only a direct 90↔270 flip triggers the relayout. A turn through 0 or 180 skips it,
            // but still reaches the listener when floating mode is active.
            if (isOrientationSwap(oldRotation, rotation)) {
                PopupManager.getInstance().dismissAll();
                com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance().dismissAll();
                EmojiData.reset();
                refreshFloatingLayouts(context);
            }
            // The listener gets the value just stored, not the old one.
            if (rotationListener != null) {
                rotationListener.onRotationChanged(getCurrentRotation());
            }
        }
    };

    public static int getCurrentRotation() {
        Logger.debug("getCurrentRotation: " + currentRotation);
        return currentRotation;
    }

    public static void setCurrentRotation(int rotation) {
        currentRotation = rotation;
        Logger.debug("setCurrentRotation: " + rotation);
    }

    // 90度与270度之间直接翻转
    private boolean isOrientationSwap(int oldRotation, int newRotation) {
        // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so 1→3 and 3→1 give true, while 1→0 or
        // 3→2 give false.
        return (oldRotation == Surface.ROTATION_90 && newRotation == Surface.ROTATION_270)
                || (oldRotation == Surface.ROTATION_270 && newRotation == Surface.ROTATION_90);
    }

    public static boolean isLandscapeMode(Context context) {
        // Only ROTATION_90 counts; landscape at ROTATION_270 gives false. The layout code uses
        // this to put the ear-height inset on the left side in the first case and the right side
        // otherwise.
        return KeyboardUtils.isLandscape(context)
                && getCurrentRotation() == Surface.ROTATION_90;
    }

    private void hidePopContainer() {
        // The last popup is cleared even when there is no pop container to re-pad.
        com.bralerix.inputmethod.keyboard.pop.PopupManager.getInstance().clearLastPopup();
        RelativeLayout root = BoardManager.getPopContainer();
        if (root == null) {
            return;
        }
        KeyboardPaddingUtils.applyKeyboardPadding(AppContext.getContext(), root, false);
    }

    /**
     * A null default display falls back to ROTATION_0. A value outside the four constants leaves
     * the stored rotation unchanged, though the method still returns it.
     */
    public static int updateRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = Surface.ROTATION_0;
        if (display != null) {
            rotation = display.getRotation();
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                Logger.debug("ROTATION_0 ");
                currentRotation = Surface.ROTATION_0;
                break;
            case Surface.ROTATION_90:
                Logger.debug("ROTATION_90 ");
                currentRotation = Surface.ROTATION_90;
                break;
            case Surface.ROTATION_180:
                Logger.debug("ROTATION_180 ");
                currentRotation = Surface.ROTATION_180;
                break;
            case Surface.ROTATION_270:
                Logger.debug("ROTATION_270 ");
                currentRotation = Surface.ROTATION_270;
                break;
            default:
                break;
        }
        return currentRotation;
    }

    /**
     * Unlike updateRotation, a null display leaves the stored value as it was, for example still
     * -1 if nothing was read yet.
     */
    public static int refreshRotation(Context context) {
        Logger.debug("refreshRotation");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            int rotation = display.getRotation();
            if (rotation != currentRotation) {
                Logger.debug("refreshRotation rotation ：" + rotation);
                currentRotation = rotation;
            }
        }
        return currentRotation;
    }

    /**
     * Both layout passes write the same container's params and the same cached margin. When both
     * apply, the basic pass runs last, so its margin wins. The two reset steps follow and can each
     * re-pad the boards on the same event.
     */
    private void refreshFloatingLayouts(Context context) {
        layoutFloatViewExtended(context);
        layoutFloatViewBasic(context);
        resetComposingState(context);
        resetBoardState(context);
    }

    private void layoutFloatViewBasic(Context context) {
        if (!FeatureFlags.earPhoneFloatLayout) {
            return;
        }
        // Runs only in landscape with the float mode from the stored setting or multi-window, and
        // only behind its own feature flag.
        if (!KeyboardUtils.isLandscape(context)
                || !FloatingStyles.isFloatModeActive()) {
            return;
        }
        // 悬浮键盘
        if (ScreenLayoutHelper.isEarPhoneSupported() && ScreenLayoutHelper.isNonImmersive()) {
            View popContainer = BoardManager.getPopContainer();
            if (popContainer == null) {
                return;
            }
            int earHeight = ScreenLayoutHelper.getTopInset();
            int keyboardWidth = BoardManager.getKeyboardWidth();
            int screenWidth = ScreenUtils.getScreenWidth(context);

            // ParentView是RelativeLayout 用Margin
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popContainer.getLayoutParams();
            int cachedMargin = FloatingMarginCache.getMargin(context, true, false);
            boolean isLandscape = isLandscapeMode(context);
            // 悬浮键盘X坐标
            int keyboardLeft = isLandscape ? earHeight : 0;
            int keyboardRight = isLandscape ? 0 : earHeight;
            // 可用宽度
            int windowWidth = screenWidth - earHeight;
            // A keyboard as wide as the usable space or wider is shrunk to fit and pinned at
            // margin 0. For example, 2350 becomes 2300, and the new width is saved through
            // KeyboardSettings.
            if (keyboardWidth >= windowWidth) {
                keyboardWidth = windowWidth;
                lp.width = keyboardWidth;
                lp.leftMargin = 0;
                cachedMargin = 0;

                KeyboardSettings.setFloatKeyboardWidth(keyboardWidth);
                FloatingMarginCache.setMargin(context, true, false, cachedMargin);
            }
            // Keeps the keyboard clear of a left inset: a cached margin of 40 with an inset of 100
            // becomes 100.
            if (keyboardLeft > 0 && cachedMargin < keyboardLeft) {
                lp.leftMargin = keyboardLeft;
                cachedMargin = lp.leftMargin;
                FloatingMarginCache.setMargin(context, true, false, cachedMargin);
            }

            // Largest left margin that keeps the right edge on screen. With screen 2400, keyboard
            // 1800 and ear 100, this is 600 at ROTATION_90 and 500 otherwise.
            int cacheRight = isLandscape ? (screenWidth - keyboardWidth)
                    : (screenWidth - keyboardWidth - keyboardRight);
            // A margin of 700 is pulled back to 600. When the keyboard fills the width, cacheRight
            // is not positive and no right clamp is applied.
            if (cachedMargin > (cacheRight) && cacheRight > 0) {
                lp.leftMargin = cacheRight;
                cachedMargin = lp.leftMargin;
                FloatingMarginCache.setMargin(context, true, false, cachedMargin);
            }
            // Applied even when no clamp fired, so the container is moved back to the cached
            // margin.
            lp.leftMargin = cachedMargin;
            popContainer.setLayoutParams(lp);
        }
    }

    private void layoutFloatViewExtended(Context context) {
        if (!KeyboardUtils.isLandscape(context)
                || !FloatingStyles.isFloatAnyStyle()) {
            return;
        }
        if (ScreenHelper.isEarPhoneSupported() && ScreenHelper.isFloatSupported(context)) {
            View popContainer = BoardManager.getPopContainer();
            if (popContainer == null) {
                return;
            }
            int earHeight = ScreenHelper.getEarHeight();
            int keyboardWidth = BoardManager.getKeyboardWidth();
            int screenWidth = ScreenUtils.getScreenWidth(context);

            // ParentView是RelativeLayout 用Margin
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popContainer.getLayoutParams();
            int cachedMargin = FloatingMarginCache.getMargin(context, true, false);
            // Each combination of ROTATION_90 and gesture navigation subtracts a different inset
            // from the width.
            int virtualKeyboardHeight = ScreenHelper.getVirtualKeyHeight();
            boolean gestureNavSetting = ScreenHelper.isGestureNavSettingOn(context);
            boolean isLandscape = isLandscapeMode(context);
            // 悬浮键盘X坐标
            int keyboardLeft;
            int keyboardRight;
            int homeBarHeight;
            if (isLandscape) {
                if (gestureNavSetting) {
                    // 横屏手势导航
                    keyboardLeft = earHeight;
                    keyboardRight = 0;
                    // homeBarHeight holds the usable width here. For example, screen 2400, ear 100
                    // and virtual key height 50 give 2250.
                    homeBarHeight = screenWidth - earHeight - virtualKeyboardHeight;
                } else {
                    // 横屏三键导航
                    keyboardLeft = earHeight;
                    keyboardRight = 0;
                    homeBarHeight = screenWidth - earHeight - ScreenHelper.getHomeBarHeight();
                }
            } else if (gestureNavSetting) {
                // 竖屏手势
                keyboardLeft = 0;
                keyboardRight = earHeight;
                homeBarHeight = screenWidth - earHeight - virtualKeyboardHeight;
            } else {
                // 竖屏三键导航
                keyboardLeft = ScreenHelper.getHomeBarHeight();
                keyboardRight = earHeight;
                homeBarHeight = screenWidth - earHeight - ScreenHelper.getHomeBarHeight();
            }
            // Same clamp as the basic pass, but against the width computed for the current
            // navigation case.
            if (keyboardWidth >= homeBarHeight) {
                keyboardWidth = homeBarHeight;
                lp.width = keyboardWidth;
                lp.leftMargin = 0;
                cachedMargin = 0;

                KeyboardSettings.setFloatKeyboardWidth(keyboardWidth);
                FloatingMarginCache.setMargin(context, true, false, cachedMargin);
            }
            if (keyboardLeft > 0 && cachedMargin < keyboardLeft) {
                lp.leftMargin = keyboardLeft;
                cachedMargin = lp.leftMargin;
                FloatingMarginCache.setMargin(context, true, false, cachedMargin);
            }

            // The right limit subtracts the same navigation inset as the width, plus the ear
            // height when that is on the right.
            int cacheRight = isLandscape
                    ? (gestureNavSetting
                    ? (screenWidth - keyboardWidth - virtualKeyboardHeight)
                    : (screenWidth - keyboardWidth - ScreenHelper.getHomeBarHeight()))
                    : (gestureNavSetting
                    ? (screenWidth - keyboardWidth - keyboardRight - virtualKeyboardHeight)
                    : (screenWidth - keyboardWidth - keyboardRight));
            if (cachedMargin > (cacheRight) && cacheRight > 0) {
                lp.leftMargin = cacheRight;
                cachedMargin = lp.leftMargin;
                FloatingMarginCache.setMargin(context, true, false, cachedMargin);
            }
            // Unlike the basic pass, the margin is not reset to the cached value; if no clamp
            // fired, the params keep whatever margin they already held.
            popContainer.setLayoutParams(lp);
        }
    }

    private void resetComposingState(Context context) {
        // isFloatingEnabled does not include styles 4 and 5, so this also runs for those. Only the
        // gesture-navigation case re-pads anything.
        if (KeyboardUtils.isLandscape(context)
                && !FloatingStyles.isFloatingEnabled()) {
            if (ScreenHelper.isEarPhoneSupported() && ScreenHelper.isFloatSupported(context)) {
                if (ScreenHelper.isGestureNavSettingOn(context)) {
                    hideComposingView(context);
                    hidePopContainer();
                    applyBoardLayouts(context);
                }
            }
        }
    }

    private void resetBoardState(Context context) {
        // Uses the ScreenLayoutHelper checks and reruns KeyboardSetup.setup before re-padding. It
        // can fire on the same event as resetComposingState.
        if (KeyboardUtils.isLandscape(context)
                && !FloatingStyles.isFloatingEnabled()) {
            if (ScreenLayoutHelper.isEarPhoneSupported()
                    && ScreenLayoutHelper.isNonImmersive()
                    && ScreenLayoutHelper.hasNavigationBar()) {
                hideComposingView(context);
                KeyboardSetup.setup();
                hidePopContainer();
                applyBoardLayouts(context);
            }
        }
    }

    private void hideComposingView(Context context) {
        // The pinyin composing view may not exist yet; in that case it is skipped.
        ComposingView composingView = PinyinEngine.getInstance().getComposingView();
        if (composingView != null) {
            KeyboardPaddingUtils.applyKeyboardPadding(context, composingView, false);
        }
    }

    private void applyBoardLayouts(Context context) {
        // The input board is looked up only among live boards. The other boards below fall back to
        // the cached copy, and any board still missing is skipped.
        KeyboardPanelController keyboardPanelController = (KeyboardPanelController)
                BoardManager.getBoard(PanelType.BOARD_INPUT);
        if (keyboardPanelController != null) {
            View inputBoardView = keyboardPanelController.getRootView();
            if (inputBoardView != null) {
                View functionStripView = inputBoardView.findViewById(R.id.function_strip_view);
                KeyboardPaddingUtils.applyKeyboardPadding(context, functionStripView, false);
                View candidateContainer = inputBoardView.findViewById(R.id.candidates_container);
                KeyboardPaddingUtils.applyKeyboardPadding(context, candidateContainer, false);
            }
            // One-hand views are hidden even when the input board has no root view.
            keyboardPanelController.hideOneHandViews();
        }

        FunContainerPanel funContainerPanel = (FunContainerPanel)
                BoardManager.getBoard(PanelType.BOARD_EMOJI);
        if (funContainerPanel == null) {
            funContainerPanel = (FunContainerPanel)
                    BoardManager.getCachedBoard(PanelType.BOARD_EMOJI);
        }
        if (funContainerPanel != null) {
            View rootView = funContainerPanel.getContainer();
            // Emoji-panel padding is rebuilt only behind the earPhonePadding flag.
            if (rootView != null && FeatureFlags.earPhonePadding) {
                // Top and bottom come from the same helper with different flags; start and end
                // come from dimension resources.
                int paddingTop = KeyboardPaddingUtils.getBottomPadding(context, true, false);
                int paddingBottom = KeyboardPaddingUtils.getBottomPadding(context, false, false);
                int paddingStart = (int) AppContext.getContext().getResources()
                        .getDimension(R.dimen.keyboard_left_padding_ear_phone);
                int paddingEnd = (int) AppContext.getContext().getResources()
                        .getDimension(R.dimen.keyboard_right_padding_ear_phone);
                if (KeyboardUtils.isLandscape(context)
                        && ScreenLayoutHelper.hasNavigationBar()) {
                    // With a navigation bar, the virtual key height comes off the end at
                    // ROTATION_90 and off the start otherwise. For example, an end padding of 60
                    // with a key height of 40 becomes 20.
                    if (isLandscapeMode(context)) {
                        paddingEnd -= ScreenLayoutHelper.getVirtualKeyHeight();
                    } else {
                        paddingStart -= ScreenLayoutHelper.getVirtualKeyHeight();
                    }
                }
                // With gesture navigation away from ROTATION_90, the start is reduced again. This
                // can stack with the deduction above when a navigation bar is also reported.
                if (KeyboardUtils.isLandscape(context)
                        && ScreenHelper.isGestureNavSettingOn(context)
                        && !isLandscapeMode(context)) {
                    paddingStart -= ScreenHelper.getVirtualKeyHeight();
                }
                ((FunContainerLayout) rootView).setPadding2(
                        paddingStart, paddingTop, paddingEnd, paddingBottom);
                // The bottom strip gets the same four values as the container.
                View bottomContainer = rootView.findViewById(R.id.bottom);
                bottomContainer.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
                // The root's own padding is replaced by a bottom-only value, except when gesture
                // navigation is on without ear-phone support.
                if (!ScreenHelper.isGestureNavSettingOn(AppContext.getContext())
                        || ScreenLayoutHelper.isEarPhoneSupported()) {
                    rootView.setPadding(0, 0, 0,
                            KeyboardPaddingUtils.getBottomPadding(AppContext.getContext(), false, true));
                }
                ((FunContainerLayout) rootView).preloadSelectedView();
            }
        }

        MenuBoard menuBoard = (MenuBoard)
                BoardManager.getBoard(PanelType.BOARD_MENU);
        if (menuBoard == null) {
            menuBoard = (MenuBoard)
                    BoardManager.getCachedBoard(PanelType.BOARD_MENU);
        }
        if (menuBoard != null) {
            View menuBoardView = menuBoard.getView();
            if (menuBoardView != null) {
                View tabAnimationContainer = menuBoardView.findViewById(R.id.tab_animation_container);
                // The tab container gets the false variant and the bottom bar the true variant of
                // the same padding helper.
                KeyboardPaddingUtils.applyKeyboardPadding(context, tabAnimationContainer, false);
                View bottom = menuBoardView.findViewById(R.id.rl_bottom);
                KeyboardPaddingUtils.applyKeyboardPadding(context, bottom, true);
            }
        }

        MoreSuggestionsBoard moreSuggestionsBoard = (MoreSuggestionsBoard)
                BoardManager.getBoard(PanelType.BOARD_MORE_SUGGESTION);
        if (moreSuggestionsBoard == null) {
            moreSuggestionsBoard = (MoreSuggestionsBoard)
                    BoardManager.getCachedBoard(PanelType.BOARD_MORE_SUGGESTION);
        }
        if (moreSuggestionsBoard != null) {
            View moreSuggestionsBoardView = moreSuggestionsBoard.getView();
            if (moreSuggestionsBoardView != null) {
                // The whole suggestions view is padded, not a child of it.
                KeyboardPaddingUtils.applyKeyboardPadding(context, moreSuggestionsBoardView, false);
            }
        }

        PasteExtractedBoard pasteExtractedBoard = (PasteExtractedBoard)
                BoardManager.getBoard(PanelType.BOARD_PASTE_EXTRACTED);
        if (pasteExtractedBoard == null) {
            pasteExtractedBoard = (PasteExtractedBoard)
                    BoardManager.getCachedBoard(PanelType.BOARD_PASTE_EXTRACTED);
        }
        if (pasteExtractedBoard != null) {
            View pasteExtractedBoardView = pasteExtractedBoard.getView();
            if (pasteExtractedBoardView != null) {
                KeyboardPaddingUtils.applyKeyboardPadding(context, pasteExtractedBoardView, false);
            }
        }
    }

    public void registerRotationListener(final Context context, RotationListener rotationListener) {
        if (displayManager == null) {
            // The DisplayManager is fetched once and kept for the listener's getDisplay calls.
            displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        }
        // Seeding the rotation before registering means the first event compares against the real
        // current rotation instead of -1.
        updateRotation(context);
        this.rotationListener = rotationListener;
        if (displayManager != null) {
            // With a null handler, callbacks arrive on the calling thread's looper.
            displayManager.registerDisplayListener(displayListener, null);
        }
    }

    public void unregisterRotationListener(final Context context) {
        // The DisplayManager is fetched again from the given context rather than taken from the
        // field. The stored rotation is left as it is.
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        rotationListener = null;
        if (dm != null) {
            dm.unregisterDisplayListener(displayListener);
        }
    }
}
