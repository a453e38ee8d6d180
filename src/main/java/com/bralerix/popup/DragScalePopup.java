/*
 * Full-screen transparent overlay holding a DragScaleLayout frame placed just above the keyboard,
 * with which the user resizes or moves it. When a drag ends, the new size is saved to
 * KeyboardSettings, written into the keyboard container's layout params and margin cache, and the
 * input view is restarted. Reset restores the default sizes the same way, and a touch on the
 * transparent area closes the overlay. showPopup always anchors to the view given to the
 * constructor.
 */
package com.bralerix.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.KeyboardCacheUtils;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.application.AppContext;
import com.bralerix.floating.FloatingMarginCache;
import com.bralerix.floating.InputViewManager;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.manager.KeyboardLayoutUpdater;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.KeyboardPanelController;
import com.bralerix.inputmethod.keyboard.ui.extra.ExtraGameToolModule;
import com.bralerix.widget.DragScaleLayout;

public class DragScalePopup extends BasePopup {

    /**
     * Filled in initPopup; getResources returns null before that.
     */
    private Resources resources;

    private LatinIME latinIme;
    private View anchorView;

    public DragScalePopup(LatinIME latinIme, View anchorView) {
        this.latinIme = latinIme;
        this.anchorView = anchorView;
    }

    /**
     * Acts only in one-hand mode: option 2 pins the frame right, any other option pins it left.
     */
    private void alignToSide(RelativeLayout.LayoutParams params) {
        if (KeyboardSettings.isOneHandEnabled()) {
            if (KeyboardSettings.getOneHandOption() == 2) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
    }

    private Resources getResources() {
        return resources;
    }

    /**
     * Inflates the overlay, wires the scale callbacks and computes the frame's margins from the
     * anchor's on-screen position, and then creates the window.
     */
    @Override
    protected void initPopup(Context context) {
        resources = latinIme.getResources();
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(latinIme).inflate(R.layout.popupwindow_content, null);
        View viewTransparent = (View) contentView.findViewById(R.id.extra_transparent);
        final DragScaleLayout scaleView = (DragScaleLayout) contentView.findViewById(R.id.scale_view);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scaleView.getLayoutParams();
        scaleView.setLatinIme(latinIme);
        alignToSide(params);
        scaleView.setOnScaleViewEventListener(new DragScaleLayout.OnScaleViewEventListener() {
            @Override
            public void onAlignRequested() {
                alignToSide(params);
            }

            // Height always follows BoardManager. For the game keyboard, width comes from the
            // frame, and movementType 1 takes its bottom margin while 2 takes its left margin;
            // other values, such as the -1 from onReset, keep the margins. The margins are then
            // cached.
            private void applyKeyboardMode(int movementType) {
                RelativeLayout keyboardLayout = BoardManager.getKeyboardContainer();
                RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                keyboardParams.height = BoardManager.getKeyboardHeight();
                if (InputViewManager.getInstance().isGameKeyboard()) {
                    keyboardParams.width = scaleView.getKeyboardWidth();
                    if (movementType == 1) {
                        keyboardParams.bottomMargin = scaleView.getKeyboardBottomMargin();
                    } else if (movementType == 2) {
                        keyboardParams.leftMargin = scaleView.getKeyboardLeftMargin();
                    }
                }
                keyboardLayout.setLayoutParams(keyboardParams);
                FloatingMarginCache.setMargin(AppContext.get(), true, false, keyboardParams.leftMargin);
                FloatingMarginCache.setMargin(AppContext.get(), false, false, keyboardParams.bottomMargin);
                ExtraGameToolModule gameToolModule = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
                if (gameToolModule != null) {
                    gameToolModule.setWidth(keyboardParams.width);
                }
            }

            // Clamps the margins so the keyboard stays on screen, e.g. screen width 1080, width
            // 900 and left margin 300 overshoot by 120, so the left margin becomes 180. Bottom is
            // handled the same way against screen height.
            private void updateSizeAndPosition() {
                RelativeLayout keyboardLayout = BoardManager.getKeyboardContainer();
                RelativeLayout.LayoutParams keyboardParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                keyboardParams.height = BoardManager.getKeyboardHeight();
                keyboardParams.width = BoardManager.getKeyboardWidth();
                if (keyboardParams.width + keyboardParams.leftMargin > ScreenUtils.getScreenWidth(AppContext.get())) {
                    keyboardParams.leftMargin -=  (keyboardParams.width + keyboardParams.leftMargin
                            - ScreenUtils.getScreenWidth(AppContext.get()));
                }
                if (keyboardParams.height + keyboardParams.bottomMargin > ScreenUtils.getScreenHeight(AppContext.get())) {
                    keyboardParams.bottomMargin -= (keyboardParams.height + keyboardParams.bottomMargin
                            - ScreenUtils.getScreenHeight(AppContext.get()));
                }
                keyboardLayout.setLayoutParams(keyboardParams);
                ExtraGameToolModule gameToolModule = (ExtraGameToolModule) BoardManager.getBoard(PanelType.EXTRA_GAME_TOOL);
                if (gameToolModule != null) {
                    gameToolModule.setWidth(keyboardParams.width);
                }
                FloatingMarginCache.setMargin(AppContext.get(), true, false, keyboardParams.leftMargin);
                FloatingMarginCache.setMargin(AppContext.get(), false, false, keyboardParams.bottomMargin);
            }

            // The container width is the one-hand bar dimension plus the keyboard width.
            private void updateWidth(int newOneHandedWidth) {
                RelativeLayout oneHandedLayout = BoardManager.getKeyboardContainer();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oneHandedLayout.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.one_hand_bar) + newOneHandedWidth;
                oneHandedLayout.setLayoutParams(layoutParams);
            }

            // Persists the new size first (floating height and width for the game keyboard, height
            // otherwise), then updates the layout params. It then clears the cache and restarts
            // the input view, so the restart starts from an empty cache.
            @Override
            public void onScaleEnd(int movementType) {
                if (InputViewManager.getInstance().isGameKeyboard()) {
                    KeyboardSettings.setFloatKeyboardHeightCurrent(scaleView.getKeyboardHeight(), latinIme);
                    KeyboardSettings.setFloatKeyboardWidth(scaleView.getKeyboardWidth());
                } else {
                    KeyboardSettings.setKeyboardHeight(scaleView.getKeyboardHeight(), latinIme);
                }
                applyKeyboardMode(movementType);

                KeyboardCacheUtils.clear();
                latinIme.onStartInputView(latinIme.getCurrentInputEditorInfo(), false);
                KeyboardPanelController keyboardPanelController = (KeyboardPanelController) BoardManager.getBoard(PanelType.BOARD_INPUT);
                // In one-hand mode the frame width becomes the stored one-hand width; otherwise
                // the layout updater runs.
                if (KeyboardSettings.isOneHandEnabled()) {
                    KeyboardSettings.setOneHandWidth(scaleView.getKeyboardWidth());
                    keyboardPanelController.showOneHandViews();
                } else {
                    KeyboardLayoutUpdater.updateLayout(latinIme);
                }
                InputViewManager.getInstance().resetValues();
            }

            @Override
            public void onDismiss() {
                dismissPopup2();
            }

            // Restores default sizes. The game keyboard keeps its current height and takes the
            // base width; otherwise the value from computeKeyboardWidth is stored as the keyboard
            // height. The frame is reset only when the stored value differs.
            @Override
            public void onReset() {
                int newKeyboardHeight;
                if (InputViewManager.getInstance().isGameKeyboard()) {
                    int lastKeyboardHeight = KeyboardSettings.getKeyboardHeight(latinIme);
                    int newKeyboardWidth = KeyboardSettings.getKeyboardBaseWidth(getResources());
                    if (lastKeyboardHeight != KeyboardSettings.getKeyboardHeight(latinIme)
                            || lastKeyboardHeight != KeyboardSettings.getKeyboardHeightByMode(latinIme)) {
                        scaleView.resetSize();
                    }
                    if (latinIme == null) {
                        return;
                    }
                    KeyboardSettings.setFloatKeyboardHeightCurrent(lastKeyboardHeight, latinIme);
                    KeyboardSettings.setFloatKeyboardWidth(newKeyboardWidth);
                } else {
                    newKeyboardHeight = KeyboardSettings.computeKeyboardWidth(getResources(), true);
                    if (newKeyboardHeight != KeyboardSettings.getKeyboardHeight(latinIme)) {
                        scaleView.resetSize();
                    }
                    if (latinIme == null) {
                        return;
                    }
                    KeyboardSettings.setKeyboardHeight(newKeyboardHeight, latinIme);
                }

                // reset one hand mode width
                int screenWidth = KeyboardUtils.getDefaultKeyboardWidth(getResources());
                // The one-hand default is a resource fraction of the default keyboard width; a
                // fraction of 80% of 1080 would give 864.
                int defaultOneHandedWidth  = (int) getResources().getFraction(R.fraction.one_hand_keyboard_default_width,
                        screenWidth, screenWidth);
                KeyboardSettings.setOneHandWidth(defaultOneHandedWidth);

                // The game keyboard is clamped to the screen; otherwise applyKeyboardMode(-1)
                // refreshes the height and caches the margins unchanged.
                if (InputViewManager.getInstance().isGameKeyboard()) {
                    updateSizeAndPosition();
                } else {
                    applyKeyboardMode(-1);
                }

                if (KeyboardSettings.isOneHandEnabled()) {
                    // update one handed keyboard if in one handed mode
                    updateWidth(defaultOneHandedWidth);
                }
                // Restarts after the params are set so the keyboard is rebuilt with them; the game
                // keyboard then also gets a layout update before the overlay closes.
                latinIme.onStartInputView(latinIme.getCurrentInputEditorInfo(), false);

                if (InputViewManager.getInstance().isGameKeyboard()) {
                    KeyboardLayoutUpdater.updateLayout(latinIme);
                }
                dismissPopup2();
                InputViewManager.getInstance().resetValues();
            }
        });
        // Returning false leaves the touch unconsumed after closing the overlay.
        viewTransparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup2();
                return false;
            }
        });
        // Example for topMargin: with 30dp = 90px, extraHeight is 45, and an anchor at y 1500 with
        // height 800 gives 1500 - 845 = 655, which sits just above the anchor.
        boolean isNavigationBarShow = KeyboardUtils.isNavigationBarShown(AppContext.get());
        int leftMargin = FloatingMarginCache.getMargin(AppContext.get(), true, isNavigationBarShow);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int viewY = location[1];
        int realHeight = DimenUtils.dpToPx(latinIme, 30.0f);
        int extraHeight = realHeight / 2;
        int extraViewHeight = ScreenUtils.getViewHeight(anchorView);
        params.topMargin = viewY - (extraViewHeight + extraHeight);
        params.leftMargin = 0;

        // The game keyboard starts from the cached floating left margin, shifted left by half the
        // 30dp handle; the right margin shifts by the same amount.
        if (InputViewManager.getInstance().isGameKeyboard()) {
            params.leftMargin = leftMargin - realHeight / 2;
            params.rightMargin = params.rightMargin - realHeight / 2;
        }
        scaleView.setLayoutParams(params);
        scaleView.setCompateMargTop(extraViewHeight + extraHeight);

        // Replaces the offset with the gap from the anchor's bottom to the screen bottom plus the
        // same amount, e.g. screen 2400 and anchor bottom 2280 give 120 + 845.
        if (FeatureFlags.POPUP_BOTTOM_ALIGN
                && KeyboardUtils.isNavigationBarShown(context)
                && !InputViewManager.getInstance().isGameKeyboard()
                && !ScreenLayoutHelper.isMultiWindowActive()){
            int DvalueUVH = ScreenUtils.getScreenHeight(context);
            int dpValHeight = viewY + anchorView.getHeight();

            int keyValueHeight = DvalueUVH - dpValHeight;
            int calValueHeight = keyValueHeight + extraViewHeight + extraHeight;
            scaleView.setCompateMargTop(calValueHeight);
        }
        // Runs after the bottom-align block and overrides it on notched screens when the anchor
        // does not reach the screen bottom, subtracting the navigation bar height.
        if (FeatureFlags.POPUP_NOTCH_OFFSET) {
            if (ScreenUtils.hasNotch()) {
                if (!InputViewManager.getInstance().isGameKeyboard()
                        && KeyboardUtils.isNavigationBarShown(context)) {
                    int fvalueUVH = ScreenUtils.getScreenHeight(context);
                    int fpValHeight = viewY + anchorView.getHeight();
                    if (fvalueUVH - fpValHeight != 0) {
                        scaleView.setCompateMargTop(extraViewHeight + extraHeight - ScreenUtils.getNavigationBarHeight(context));
                    }
                }
            }
        }

        // Height is 6/5 of the screen, e.g. 2400 gives 2880. The fully transparent background is
        // needed for outside touches to dismiss.
        popupWindow = new DismissablePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(latinIme) * 6 / 5);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setOutsideTouchable(true);
    }

    @Override
    protected void showPopup(View anchorView) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Uses the constructor's anchor and ignores the parameter.
            popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Closes the window and unregisters from PopupManager, so a later showPopup sets it up again.
     * Unlike dismissPopup, it keeps popupWindow.
     */
    public void dismissPopup2() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        PopupManager.getInstance().removePopup(this);
    }
}
