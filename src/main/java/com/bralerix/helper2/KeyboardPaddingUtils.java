/*
 * Computes keyboard padding in pixels from dimension resources, adjusted for gesture navigation,
 * an ear-phone mode, the home bar and orientation, and writes it into views. The get methods read
 * global state from FeatureFlags, ScreenHelper, ScreenLayoutHelper and KeyboardUtils. The apply
 * methods combine their results and pass them to View.setPadding, whose order is left, top, right,
 * bottom.
 */
package com.bralerix.helper2;

import android.content.Context;
import android.view.View;

import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.android.inputmethod.latin.utils.KeyboardUtils;
import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.floating.InputViewManager;
import com.bralerix.floating.RotationLayoutManager;
import com.bralerix.floating.ScreenHelper;
import com.bralerix.screen.layout.ScreenLayoutHelper;
import com.bralerix.inputmethod.keyboard.KeyboardSetup;

public class KeyboardPaddingUtils {

    public static int getPaddingAdjustment() {
        // ScreenHelper's height is used when gestureNavFeature is on, else ScreenLayoutHelper's
        // when earPhoneFeature is on, else 0.
        return FeatureFlags.gestureNavFeature ? ScreenHelper.getVirtualKeyHeight() :
                FeatureFlags.earPhoneFeature ? ScreenLayoutHelper.getVirtualKeyHeight() : 0;
    }

    public static int adjustPadding(Context context, int padding) {
        // Adds the home bar height only when gesture navigation is off and ear-phone mode is
        // inactive, e.g. a 24 px padding with a 48 px bar gives 72.
        if (!ScreenHelper.isGestureNavSettingOn(context) && !KeyboardUtils.isEarPhoneMode(context)) {
            padding += ScreenHelper.getHomeBarHeight();
        }

        return padding;
    }

    public static int getSidePadding(Context context, boolean left) {
        if (context != null) {
            // Without ear-phone support in either helper, the normal dimensions apply. With
            // support but ear-phone mode off, neither branch returns and the result is 0. The int
            // cast truncates the float dimension.
            if (!ScreenHelper.isEarPhoneSupported() && !ScreenLayoutHelper.isEarPhoneSupported()) {
                return left ? (int) context.getResources().getDimension(R.dimen.keyboard_left_padding_normal) :
                        (int) context.getResources().getDimension(R.dimen.keyboard_right_padding_normal);
            } else if (KeyboardUtils.isEarPhoneMode(context)) {
                if (left) {
                    int leftPadding = (int) context.getResources().getDimension(R.dimen.keyboard_left_padding_ear_phone);
                    // The adjustment is subtracted only when gesture navigation is on or a
                    // navigation bar exists, and then on the left only in portrait.
                    return !ScreenHelper.isGestureNavSettingOn(context) && !ScreenLayoutHelper.hasNavigationBar() ? leftPadding :
                            RotationLayoutManager.isLandscapeMode(context) ? leftPadding : leftPadding - getPaddingAdjustment();
                } else {
                    int rightPadding = (int) context.getResources().getDimension(R.dimen.keyboard_right_padding_ear_phone);
                    // Mirrors the left case, except that here the adjustment comes off only in
                    // landscape.
                    return !ScreenHelper.isGestureNavSettingOn(context) && !ScreenLayoutHelper.hasNavigationBar() ? rightPadding :
                            !RotationLayoutManager.isLandscapeMode(context) ? rightPadding : rightPadding - getPaddingAdjustment();
                }
            }
        }

        return 0;
    }

    public static int getBottomPadding(Context context, boolean isFloatMode, boolean isEmojiLayout) {
        return context != null && !isFloatMode && isEmojiLayout ?
                adjustPadding(context, (int) context.getResources().getDimension(R.dimen.keyboard_bottom_padding_normal)) : 0;
    }

    public static void refreshKeyboardIfNeeded(Context context) {
        if (FeatureFlags.gestureNavFeature && FeatureFlags.earPhoneFeature && !InputViewManager.getInstance().isGameKeyboard() && FeatureFlags.floatFeature && KeyboardUtils.isFloatingMode(context)) {
            if (FeatureFlags.gestureNavFeature) {
                // When ScreenHelper's recorded gesture-nav state no longer matches the current
                // setting, KeyboardSetup is reset and the recorded state is refreshed.
                if (ScreenHelper.isGestureNavOn() != ScreenHelper.isGestureNavSettingOn(context)) {
                    KeyboardSetup.reset();
                    ScreenHelper.refreshGestureNavState(context);
                }
            } else if (FeatureFlags.earPhoneFeature) {
            }
        }
    }

    public static void applyPadding(Context context, View paddedView) {
        if (context != null && paddedView != null) {
            // Only ear-phone mode replaces the side paddings; top is always kept and bottom always
            // goes through getBottomOffset.
            if (KeyboardUtils.isEarPhoneMode(context)) {
                paddedView.setPadding(getSidePadding(context, true)
                        , paddedView.getPaddingTop()
                        , getSidePadding(context, false)
                        , getBottomOffset(context, paddedView.getPaddingBottom()));
            } else {
                paddedView.setPadding(paddedView.getPaddingLeft()
                        , paddedView.getPaddingTop()
                        , paddedView.getPaddingRight()
                        , getBottomOffset(context, paddedView.getPaddingBottom()));
            }

        }
    }

    public static void applyKeyboardPadding(Context context, View paddedView, boolean isEmojiLayout) {
        if (!InputViewManager.getInstance().isGameKeyboard() && FeatureFlags.floatFeature) {
            // Because isFloatMode is passed as true for the top value, it is always 0; only the
            // bottom can be non-zero.
            paddedView.setPadding(getSidePadding(context, true), getBottomPadding(context, true,
                    isEmojiLayout), getSidePadding(context, false), getBottomPadding(context, false,
                    isEmojiLayout));
        }
    }

    public static int getBottomOffset(Context context, int padding) {
        // Unlike adjustPadding, this replaces the value rather than adding to it: with padding 20
        // and a 48 px home bar the result is 48, and with no home bar the input comes back
        // unchanged.
        return !ScreenHelper.isGestureNavSettingOn(context) && !KeyboardUtils.isEarPhoneMode(context) && ScreenHelper.getHomeBarHeight() > 0 ?
                ScreenHelper.getHomeBarHeight() : padding;
    }

    public static int getVerticalPadding(Context context, boolean isTop) {
        if (context != null) {
            // Ear-phone dimensions are chosen whenever either helper supports it, whether or not
            // the mode is active, unlike getSidePadding; only the bottom value passes through
            // adjustPadding.
            if (ScreenHelper.isEarPhoneSupported() || ScreenLayoutHelper.isEarPhoneSupported()) {
                return isTop ? (int) context.getResources().getDimension(R.dimen.keyboard_top_padding_ear_phone) :
                        adjustPadding(context, (int) context.getResources().getDimension(R.dimen.keyboard_bottom_padding_ear_phone));
            } else {
                return !isTop ? adjustPadding(context, (int) context.getResources().getDimension(R.dimen.keyboard_bottom_padding_normal))
                        : (int) context.getResources().getDimension(R.dimen.keyboard_top_padding_normal);
            }
        }

        return 0;
    }


    public static void applyDefaultPadding(Context context, View paddedView) {
        if (!InputViewManager.getInstance().isGameKeyboard() && FeatureFlags.floatFeature) {
            int rightPadding = getSidePadding(context, false);
            int leftPadding = getSidePadding(context, true);

            // With isEmojiLayout false, getBottomPadding returns 0, so top and bottom are always 0
            // here.
            paddedView.setPadding(leftPadding
                    , getBottomPadding(AppContext.getContext(), true, false)
                    , rightPadding
                    , getBottomPadding(AppContext.getContext(), false, false));
        }
    }

    public static boolean isPaddingEnabled() {
        return !InputViewManager.getInstance().isGameKeyboard() && FeatureFlags.floatFeature;
    }
}
