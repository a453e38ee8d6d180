/*
 * Lets the user drag the floating keyboard around the screen. On ACTION_DOWN, handleTouch records
 * the raw pointer position. On each ACTION_MOVE it shifts the keyboard container's left and bottom
 * margins by the pointer delta, clamps them to limits, persists them and moves the extra view by
 * the same offset. Keyboard width, height and the extra height are measured lazily per instance
 * and feed the margin limits, which are static and so shared by all instances until resetValues
 * zeroes them. Every cached value uses 0 to mean "not yet computed".
 */
package com.bralerix.floating;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.DimenUtils;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;

public class FloatKeyboardTouchHandler {
    /**
     * Raw screen position of the previous event; each move uses the difference from it and then
     * replaces it.
     */
    private float lastRawX, lastRawY;

    private int keyboardWidth = 0;
    private int keyboardHeight = 0;
    private int extraHeight = 0;

    /**
     * Margin limits in pixels, shared by every handler because they are static. Only the landscape
     * branch of calculateMarginLimits assigns nonzero values.
     */
    private static int minMarginLeftLand = 0;
    private static int maxMarginLeftLand = 0;
    private static int minMarginBottomLand = 0;
    private static int maxMarginBottomLand = 0;

    // Update extraHeight
    private void updateExtraHeight(Context context) {
        // Computed once as 64 dp in pixels via DimenUtils; it is subtracted in the landscape
        // bottom-margin limit.
        if (extraHeight == 0) {
            extraHeight = DimenUtils.dpToPx(context, 64.0F);
        }
        Logger.d("ExtraHeight: " + extraHeight);
    }

    private void updateKeyboardSize(View keyboardView) {
        // A zero measurement, for example before the first layout pass, leaves the field at 0, so
        // the next touch measures again.
        if (keyboardWidth == 0) {
            keyboardWidth = keyboardView.getMeasuredWidth();
            Logger.d("KbdWidth: " + keyboardWidth);
        }
        if (keyboardHeight == 0) {
            keyboardHeight = keyboardView.getMeasuredHeight();
            Logger.d("KbdHeight: " + keyboardHeight);
        }
    }

    public boolean handleTouch(Context context, MotionEvent motionEvent) {
        if (!FloatingStyles.isFloatAnyStyle()) {
            return false;
        }
        final View keyboardContainer = BoardManager.getKeyboardContainer();
        if (keyboardContainer == null) {
            return false;
        }
        final View extraView = BoardManager.getExtraView();
        if (extraView == null) {
            return false;
        }

        // Sizes must be cached before calculateMarginLimits, because the maximum limits subtract
        // keyboardWidth, keyboardHeight and extraHeight. Otherwise the limits would be cached from
        // zero sizes until resetValues.
        updateKeyboardSize(keyboardContainer);
        // Get extra height
        updateExtraHeight(context);

        calculateMarginLimits();

        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();

        Logger.d("x: " + x);
        Logger.d("y: " + y);


        // Touch keyboard
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.d("ACTION_DOWN");
            lastRawX = x;
            lastRawY = y;
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.d("ACTION_MOVE");
            // Calculate move x and move y
            float moveX = x - lastRawX;
            // Delta since the previous event; for example, last y 500 and new y 480 give moveY
            // -20, meaning the finger moved up.
            float moveY = y - lastRawY;
            lastRawX = x;
            lastRawY = y;

            RelativeLayout.LayoutParams kbdParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();

            // Move Y
            int bottomMargin = kbdParams.bottomMargin;
            int bottomMarginLimit = getBottomMarginLimit();
            // Screen y grows downward while a bottom margin grows upward, so the delta is
            // subtracted. Continuing the example, a bottom margin of 100 becomes 120 and is then
            // clamped to the range 0 to the limit.
            bottomMargin -= Math.round(moveY);
            if (bottomMargin > bottomMarginLimit) {
                bottomMargin = bottomMarginLimit;
            } else if (bottomMargin < 0) {
                bottomMargin = 0;
            }

            // Move X
            int leftMargin = kbdParams.leftMargin;
            leftMargin += Math.round(moveX);
            // x needs no sign flip. The left margin is kept between minMarginLeftLand and
            // maxMarginLeftLand; for example, with a limit of 1400, a margin of 1390 moved by +30
            // stops at 1400.
            if (leftMargin > maxMarginLeftLand) {
                leftMargin = maxMarginLeftLand;
            } else if (leftMargin < minMarginLeftLand) {
                leftMargin = minMarginLeftLand;
            }

            // Offsets of this move in screen coordinates
            int offsetX = leftMargin - kbdParams.leftMargin;
            // Offsets come from the clamped margins rather than the raw deltas, so the views move
            // only as far as the margins did. In the example, offsetY is 100 - 120 = -20, which is
            // 20 px up in screen coordinates.
            int offsetY = kbdParams.bottomMargin - bottomMargin;

            // The old margins must be read for the offsets above before these assignments
            // overwrite them.
            kbdParams.bottomMargin = bottomMargin;
            kbdParams.leftMargin = leftMargin;

            FloatingMarginCache.setMargin(context, true, false, leftMargin);
            FloatingMarginCache.setMargin(context, false, false, bottomMargin);

            Logger.d("ACTION_MOVE bottomMargin: " + kbdParams.bottomMargin);
            Logger.d("ACTION_MOVE kbd leftMargin: " + kbdParams.leftMargin);

            // The extra view is shifted by the same offset so it stays aligned with the keyboard
            // container.
            FloatingDimens.offsetView(extraView, offsetX, offsetY);
            FloatingDimens.offsetView(keyboardContainer, offsetX, offsetY);
            KeyboardView keyboardView = BoardManager.getKeyboardView();
            if (keyboardView != null) {
                keyboardView.refreshLayout();
            }

            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the last position ends the drag; the margins set during the moves are kept.
            lastRawX = 0;
            lastRawY = 0;
            RelativeLayout.LayoutParams kbdParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
            RelativeLayout.LayoutParams extraParams = (RelativeLayout.LayoutParams) extraView.getLayoutParams();

            Logger.d("ACTION_UP bottomMargin: " + kbdParams.bottomMargin);
            Logger.d("ACTION_UP kbd leftMargin: " + kbdParams.leftMargin);
            Logger.d("ACTION_UP extra leftMargin: " + extraParams.leftMargin);
            return true;
        }
        // Other actions, such as ACTION_CANCEL, are still consumed without changing any state.
        return true;
    }

    /**
     * Upper bound for the bottom margin: minMarginBottomLand in portrait, maxMarginBottomLand in
     * landscape.
     */
    private int getBottomMarginLimit() {
        return KeyboardUtils.isPortrait(AppContext.getContext()) ? minMarginBottomLand : maxMarginBottomLand;
    }

    /**
     * Fills only the landscape limits, and only those still 0, so after the first landscape touch
     * they stay fixed until resetValues. In portrait nothing is computed.
     */
    private void calculateMarginLimits() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        if (!KeyboardUtils.isPortrait(context)) {
            // The minimum left margin is 0 without ear or float support, and the ear height in
            // landscape mode. Otherwise it is 0 with the gesture-nav setting on, or the home bar
            // height with it off.
            if (minMarginLeftLand == 0) {
                if (!ScreenHelper.isEarPhoneSupported() || !ScreenHelper.isFloatSupported(context)) {
                    minMarginLeftLand = 0;
                } else if (RotationLayoutManager.isLandscapeMode(context)) {
                    minMarginLeftLand = ScreenHelper.getEarHeight();
                } else {
                    if (ScreenHelper.isGestureNavSettingOn(context)) {
                        minMarginLeftLand = 0;
                    } else {
                        minMarginLeftLand = ScreenHelper.getHomeBarHeight();
                    }
                }
            }
            Logger.d("MIN_MARGIN_LEFT_LAND: " + minMarginLeftLand);
            if (maxMarginLeftLand == 0) {
                // Each maximum is the screen width minus the keyboard width, minus the inset on
                // the relevant side. For example, screen 2400 and keyboard 1000 give 1400 without
                // ear support, or 1400 minus the virtual key height in landscape mode with the
                // gesture-nav setting on.
                if (!ScreenHelper.isEarPhoneSupported() || !ScreenHelper.isFloatSupported(context)) {
                    maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - keyboardWidth;
                } else if (RotationLayoutManager.isLandscapeMode(context)) {
                    if (ScreenHelper.isGestureNavSettingOn(context)) {
                        maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - keyboardWidth - ScreenHelper.getVirtualKeyHeight();
                    } else {
                        maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - keyboardWidth - ScreenHelper.getHomeBarHeight();
                    }
                } else {
                    if (ScreenHelper.isGestureNavSettingOn(context)) {
                        maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - keyboardWidth
                                - ScreenHelper.getEarHeight() - ScreenHelper.getVirtualKeyHeight();
                    } else {
                        maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - keyboardWidth
                                - ScreenHelper.getEarHeight();
                    }
                }
            }
            Logger.d("MAX_MARGIN_LEFT_LAND: " + maxMarginLeftLand);

            if (maxMarginBottomLand == 0) {
                // Screen height minus FloatingDimens' cached height, the keyboard height and the
                // extra height; for example, 1080 - 0 - 400 - 168 = 512.
                maxMarginBottomLand = ScreenUtils.getScreenHeight(context)
                        - FloatingDimens.getCachedHeight() - keyboardHeight - extraHeight;
            }
            Logger.d("MAX_MARGIN_BOTTOM_LAND: " + maxMarginBottomLand);
        }
    }

    /**
     * Zeroing every cached value makes the next touch re-measure the views and recompute all
     * limits. The static limits reset here affect every handler instance.
     */
    public void resetValues() {
        Logger.d("resetValues");
        minMarginLeftLand = 0;
        maxMarginLeftLand = 0;
        minMarginBottomLand = 0;
        maxMarginBottomLand = 0;

        FloatingDimens.resetCachedHeight();

        keyboardWidth = 0;
        keyboardHeight = 0;
        extraHeight = 0;
    }
}
