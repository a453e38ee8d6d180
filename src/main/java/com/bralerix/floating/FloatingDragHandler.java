/*
 * Lets the user drag the floating keyboard by its function strip after a long press, and only in
 * float style four. handleTouch first checks that the strip is showing and that no emoji or extra
 * panel covers it. It then hit-tests ACTION_DOWN against the strip's area and arms a 300 ms
 * runnable. Once that runnable fires, each ACTION_MOVE shifts the keyboard container's left and
 * bottom margins, clamps them, saves them through FloatingMarginCache and offsets the view. The
 * limits sit in static fields shared by every instance, are computed lazily from screen size, view
 * size and the FloatingDimens height, and are cleared when the long press fires.
 */
package com.bralerix.floating;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.utils.CoordinateUtils;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.inputmethod.keyboard.ui.utils.ActionMessage;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;
import com.bralerix.inputmethod.keyboard.ui.panel.PanelType;
import com.bralerix.inputmethod.keyboard.ui.panel2.FunContainerPanel;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class FloatingDragHandler {
    /**
     * Raw screen position of the last handled pointer event; 0,0 means no gesture is in progress,
     * which the ACTION_MOVE same-position filter relies on.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Measured size of the keyboard container; 0 means not yet captured and makes captureViewSize
     * read it again.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the long-press
     * runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by the runnable once the 300 ms hold has elapsed; moves drag the keyboard only while it
     * is true, and ACTION_DOWN and the release clear it.
     */
    private boolean longPressTriggered = false;
    /**
     * Static, so all instances share these limits; 0 marks a limit as not yet computed, and each
     * compute method fills only the zero ones for the current orientation.
     */
    private static int minMarginLeftLand = 0;
    private static int maxMarginLeftPort = 0;
    private static int maxMarginLeftLand = 0;
    private static int maxMarginBottomPort = 0;
    private static int maxMarginBottomLand = 0;

    /**
     * computeMargins adds the landscape minimum-left and inset handling, while computeMaxMargins
     * only subtracts sizes. Both need captureViewSize to have run first, because they subtract
     * viewWidth and viewHeight.
     */
    private void updateMarginLimits(Context context) {
        if (FeatureFlags.useAltMargins) {
            this.computeMargins(context);
        } else {
            this.computeMaxMargins(context);
        }

    }

    /**
     * Reads the measured size only while the stored value is 0. A view that had not been measured
     * yet is therefore read again on the next touch.
     */
    private void captureViewSize(View view) {
        if (this.viewWidth == 0) {
            this.viewWidth = view.getMeasuredWidth();
            Logger.debug("KbdWidth: " + this.viewWidth);
        }

        if (this.viewHeight == 0) {
            this.viewHeight = view.getMeasuredHeight();
            Logger.debug("KbdHeight: " + this.viewHeight);
        }

    }

    /**
     * When KeyboardUtils.isPortrait(context) is false, the lower bound is minMarginLeftLand. Only computeMargins ever
     * sets it to something other than 0.
     */
    private int getMinMarginLeft() {
        Context context = AppContext.getContext();
        return KeyboardUtils.isPortrait(context) ? 0 : minMarginLeftLand;
    }

    /**
     * Max left is the screen width minus the view width, e.g. 1080 - 900 = 180. Max bottom also
     * subtracts FloatingDimens.getCachedHeight(), e.g. 2340 - 120 - 700 = 1520. The Port fields
     * are filled when KeyboardUtils.isPortrait(context) is true, and the Land fields otherwise.
     */
    private void computeMaxMargins(Context context) {
        if (KeyboardUtils.isPortrait(context)) {
            if (maxMarginLeftPort == 0) {
                maxMarginLeftPort = ScreenUtils.getScreenWidth(context) - this.viewWidth;
            }

            if (maxMarginBottomPort == 0) {
                maxMarginBottomPort = ScreenUtils.getScreenHeight(context) - FloatingDimens.getCachedHeight() - this.viewHeight;
            }

            Logger.debug("MAX_MARGIN_LEFT_PORT: " + maxMarginLeftPort);
            Logger.debug("MAX_MARGIN_BOTTOM_PORT: " + maxMarginBottomPort);
        } else {
            if (maxMarginLeftLand == 0) {
                maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - this.viewWidth;
            }

            if (maxMarginBottomLand == 0) {
                maxMarginBottomLand = ScreenUtils.getScreenHeight(context) - FloatingDimens.getCachedHeight() - this.viewHeight;
            }

            Logger.debug("MAX_MARGIN_LEFT_LAND: " + maxMarginLeftLand);
            Logger.debug("MAX_MARGIN_BOTTOM_LAND: " + maxMarginBottomLand);
        }

    }

    /**
     * Right-hand limit for the current orientation; KeyboardUtils.isPortrait is evaluated again on
     * every call, so the clamp follows a rotation once the limits are filled.
     */
    private int getMaxMarginLeft() {
        Context context = AppContext.getContext();
        return KeyboardUtils.isPortrait(context) ? maxMarginLeftPort : maxMarginLeftLand;
    }

    /**
     * Portrait limits match computeMaxMargins; in landscape it also sets a minimum left margin and
     * can shrink the maximum by ScreenLayoutHelper.getTopInset().
     */
    private void computeMargins(Context context) {
        Logger.info("getScreenWidth: " + ScreenUtils.getScreenWidth(context));
        Logger.info("getScreenHeight: " + ScreenUtils.getScreenHeight(context));
        if (KeyboardUtils.isPortrait(context)) {
            if (maxMarginLeftPort == 0) {
                maxMarginLeftPort = ScreenUtils.getScreenWidth(context) - this.viewWidth;
            }

            if (maxMarginBottomPort == 0) {
                maxMarginBottomPort = ScreenUtils.getScreenHeight(context) - FloatingDimens.getCachedHeight() - this.viewHeight;
            }

            Logger.debug("MAX_MARGIN_LEFT_PORT: " + maxMarginLeftPort);
            Logger.debug("MAX_MARGIN_BOTTOM_PORT: " + maxMarginBottomPort);
        } else {
            // The top inset becomes the minimum left only when isEarPhoneSupported(),
            // isNonImmersive() and RotationLayoutManager.isLandscapeMode(context) all hold;
            // otherwise the minimum stays 0.
            if (minMarginLeftLand == 0) {
                if (ScreenLayoutHelper.isEarPhoneSupported() && ScreenLayoutHelper.isNonImmersive() && RotationLayoutManager.isLandscapeMode(context)) {
                    minMarginLeftLand = ScreenLayoutHelper.getTopInset();
                } else {
                    minMarginLeftLand = 0;
                }
            }

            Logger.debug("MIN_MARGIN_LEFT_LAND: " + minMarginLeftLand);
            // The inset is subtracted only when the two ScreenLayoutHelper checks hold but
            // isLandscapeMode is false. Example: width 2340, view 1600 and inset 80 give a maximum
            // left of 660 instead of 740.
            if (maxMarginLeftLand == 0) {
                if (ScreenLayoutHelper.isEarPhoneSupported() && ScreenLayoutHelper.isNonImmersive()) {
                    if (RotationLayoutManager.isLandscapeMode(context)) {
                        if (ScreenLayoutHelper.hasNavigationBar()) {
                            maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - this.viewWidth;
                        } else {
                            maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - this.viewWidth;
                        }
                    } else if (ScreenLayoutHelper.hasNavigationBar()) {
                        maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - this.viewWidth - ScreenLayoutHelper.getTopInset();
                    } else {
                        maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - this.viewWidth - ScreenLayoutHelper.getTopInset();
                    }
                } else {
                    maxMarginLeftLand = ScreenUtils.getScreenWidth(context) - this.viewWidth;
                }
            }

            if (maxMarginBottomLand == 0) {
                maxMarginBottomLand = ScreenUtils.getScreenHeight(context) - FloatingDimens.getCachedHeight() - this.viewHeight;
            }

            Logger.debug("MAX_MARGIN_LEFT_LAND: " + maxMarginLeftLand);
            Logger.debug("MAX_MARGIN_BOTTOM_LAND: " + maxMarginBottomLand);
        }

    }

    /**
     * Upper bound for the bottom margin in the current orientation; handleTouch fixes the lower
     * bound at 0.
     */
    private int getMaxMarginBottom() {
        Context context = AppContext.getContext();
        return KeyboardUtils.isPortrait(context) ? maxMarginBottomPort : maxMarginBottomLand;
    }

    /**
     * Clears every static limit, the FloatingDimens cached height and the stored view size. The
     * next handleTouch then re-measures the view and recomputes the limits for the current screen
     * and orientation.
     */
    public void resetMargins() {
        Logger.debug("resetValues");
        minMarginLeftLand = 0;
        maxMarginLeftPort = 0;
        maxMarginLeftLand = 0;
        maxMarginBottomPort = 0;
        maxMarginBottomLand = 0;
        FloatingDimens.resetCachedHeight();
        this.viewWidth = 0;
        this.viewHeight = 0;
    }

    /**
     * Fires 300 ms after an ACTION_DOWN on the strip unless a move, release or other event cancels
     * it first. It resets the limits before setting the flag, so the first drag move works from
     * fresh ones. It also vibrates for 50 ms and posts FUNCTION_REFRESH_MENU_BUTTON on the default
     * EventBus.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // The guard keeps a second run within one gesture from repeating the reset, vibration
            // and event.
            if (!longPressTriggered) {
                resetMargins();
                AudioAndHapticFeedbackManager.getInstance().vibrate(50L);
                longPressTriggered = true;
                EventBus.getDefault().post(new ActionMessage(ActionMessage.EventType.FUNCTION_REFRESH_MENU_BUTTON));
            }
        }
    };

    public FloatingDragHandler() {
    }

    /**
     * Returns true only for a filtered repeat move, a move after the long press, or the release
     * that ends such a drag. Every other path returns false so the event still reaches the
     * keyboard, including the ACTION_DOWN that arms the long press.
     */
    public boolean handleTouch(Context context, MotionEvent event) {
        boolean handled = false;

        if (FloatingStyles.isFloatStyleFour()) {
            FunctionStripView functionStripView = BoardManager.getFunctionStripView();
            if (functionStripView != null) {
                RelativeLayout emotionPanelView = BoardManager.getExtraView();
                FunContainerPanel emotionPanelInner = (FunContainerPanel) BoardManager.getBoard(PanelType.BOARD_EMOJI);

                // 仅当功能条可见，且表情面板未显示时才允许拖动
                // The extra container stays visible; it shows a panel only while it holds one.
                if (functionStripView.getEntryView().getVisibility() == View.VISIBLE
                        && (emotionPanelView == null || emotionPanelView.getVisibility() != View.VISIBLE
                        || emotionPanelView.getChildCount() == 0)
                        && (emotionPanelInner == null || !emotionPanelInner.isVisible())) {

                    // Size and limits come from the container, but the hit area below uses the
                    // function strip's measured size placed at the container's screen origin.
                    View anchorView = BoardManager.getKeyboardContainer();
                    if (anchorView != null) {
                        this.captureViewSize(anchorView);
                        this.updateMarginLimits(context);
                        int[] location = CoordinateUtils.newInstance();
                        anchorView.getLocationOnScreen(location);
                        int left = CoordinateUtils.x(location);
                        int top = CoordinateUtils.y(location);
                        int right = functionStripView.getMeasuredWidth() + left;
                        int bottom = functionStripView.getMeasuredHeight() + top;
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();

                        Logger.debug("x: " + rawX);
                        Logger.debug("y: " + rawY);
                        Logger.debug("left: " + left);
                        Logger.debug("top: " + top);
                        Logger.debug("right: " + right);
                        Logger.debug("bottom: " + bottom);

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The comparisons are strict, so a touch exactly on an edge misses; a
                            // down outside the area falls through to the cancel at the end and
                            // returns false.
                            if (rawX > left && rawX < right && rawY > top && rawY < bottom) {
                                Logger.debug("ACTION_DOWN");
                                downRawX = rawX;
                                downRawY = rawY;
                                longPressTriggered = false;
                                handler.removeCallbacks(longPressRunnable);
                                handler.postDelayed(longPressRunnable, 300L);
                                return handled;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            Logger.debug("ACTION_MOVE");
                            // A move at exactly the recorded position is consumed with no effect.
                            // The nonzero check skips this filter after a release has reset the
                            // position to 0,0.
                            if ((downRawX > 0.0F || downRawY > 0.0F)
                                    && Float.compare(rawX, downRawX) == 0
                                    && Float.compare(rawY, downRawY) == 0) {
                                Logger.debug("filtered");
                                return true;
                            } else {
                                if (longPressTriggered) {
                                    // Deltas are taken from the previous move, because the
                                    // recorded point is updated each time. Example: y from 1500 to
                                    // 1540 and x from 400 to 425.6 turn bottomMargin 300 into 260
                                    // and leftMargin 100 into 126, since a downward move lowers
                                    // the bottom margin.
                                    float deltaX = rawX - downRawX;
                                    float deltaY = rawY - downRawY;
                                    downRawX = rawX;
                                    downRawY = rawY;

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
                                    int newBottomMargin = layoutParams.bottomMargin - Math.round(deltaY);
                                    int newLeftMargin = layoutParams.leftMargin + Math.round(deltaX);
                                    // Bottom is clamped to [0, max] and left to [min, max]. The
                                    // limits are read for the current KeyboardUtils.isPortrait(context) result.
                                    if (newBottomMargin > this.getMaxMarginBottom()) {
                                        newBottomMargin = this.getMaxMarginBottom();
                                    } else if (newBottomMargin < 0) {
                                        newBottomMargin = 0;
                                    }

                                    if (newLeftMargin > this.getMaxMarginLeft()) {
                                        newLeftMargin = this.getMaxMarginLeft();
                                    } else if (newLeftMargin < this.getMinMarginLeft()) {
                                        newLeftMargin = this.getMinMarginLeft();
                                    }

                                    // The old bottom and the left shift are taken before the
                                    // params change, so offsetView gets the movement after
                                    // clamping. A bottom margin going from 300 to 260 passes a
                                    // vertical offset of 40.
                                    int oldBottomMargin = layoutParams.bottomMargin;
                                    int leftShift = newLeftMargin - layoutParams.leftMargin;
                                    layoutParams.bottomMargin = newBottomMargin;
                                    layoutParams.leftMargin = newLeftMargin;
                                    // Margins are saved under the KeyboardUtils.isPortrait(context) result, so each
                                    // value of it keeps its own position.
                                    boolean isPortrait = KeyboardUtils.isPortrait(context);
                                    FloatingMarginCache.setMargin(context, true, isPortrait, newLeftMargin);
                                    FloatingMarginCache.setMargin(context, false, isPortrait, newBottomMargin);

                                    Logger.debug("ACTION_MOVE bottomMargin: " + layoutParams.bottomMargin);
                                    Logger.debug("ACTION_MOVE leftMargin: " + layoutParams.leftMargin);

                                    FloatingDimens.offsetView(anchorView, leftShift, oldBottomMargin - newBottomMargin);

                                    KeyboardView keyboardView = BoardManager.getKeyboardView();
                                    if (keyboardView != null) {
                                        keyboardView.refreshLayout();
                                    }

                                    return true;
                                } else {
                                    // 未触发长按但移动了，更新位置并取消长按
                                    downRawX = rawX;
                                    downRawY = rawY;
                                    longPressTriggered = false;
                                    handler.removeCallbacks(longPressRunnable);
                                    return handled;
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // With the position back at 0,0, the next move skips the same-position
                            // filter until a new down records a point.
                            downRawX = 0.0F;
                            downRawY = 0.0F;
                            // 移除长按回调，确保菜单在释放手指后不触发
                            handler.removeCallbacks(longPressRunnable);

                            // A release after the long press is consumed and clears the flag; any
                            // other release falls through to the cancel below and returns false.
                            if (longPressTriggered) {
                                longPressTriggered = false;
                                return true;
                            }
                        }

                        // 移除长按回调，避免未触发的长按稍后触发
                        handler.removeCallbacks(longPressRunnable);
                    }
                }
            }
        }

        // Also reached when the style, visibility or container checks fail, and on that path a
        // pending long press is left scheduled.
        return handled;
    }
}
