/*
 * Raises or lowers the saved floating keyboard heights by 80; KeyboardSettings holds them under
 * suffix keys. When isFloatAnyStyle() is true the keys are _pip and _game. Otherwise, when
 * isFloatFeatureEnabled() is true, isLargeScreenFlag() selects either four or two _float_ keys; if
 * both checks fail, nothing is touched. Both methods return early when there is no application
 * context.
 */
package com.bralerix.floating;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;

/**
 * 浮动键盘位置计算辅助类
 * 用于调整和保存浮动键盘的垂直位置
 */
public class FloatingPositionUtils {
    
    /**
     * 将保存的位置增加 80，部分位置不超过键盘高度
     */
    public static void clampSavedPositions() {
        // A null application context ends the call before any stored value is read or written.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (FloatingStyles.isFloatAnyStyle()) {
            int FLOAT_KEYBOARD_HEIGHT_PIP = KeyboardSettings.getFloatKeyboardHeight(context, "_pip") + 80;
            int FLOAT_KEYBOARD_HEIGHT_GAME = KeyboardSettings.getFloatKeyboardHeight(context, "_game") + 80;
            // Each raised value is capped at the scaled keyboard height. Example: stored 900 with
            // height 950 gives 980, which is saved as 950.
            int height = KeyboardSettings.getKeyboardHeightScaled(context);
            if (FLOAT_KEYBOARD_HEIGHT_GAME > height) FLOAT_KEYBOARD_HEIGHT_GAME = height;
            if (FLOAT_KEYBOARD_HEIGHT_PIP > height) FLOAT_KEYBOARD_HEIGHT_PIP = height;
            KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_PIP, context, "_pip");
            KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_GAME, context, "_game");
        } else if (FloatingStyles.isFloatFeatureEnabled()) { // 启用浮窗功能时
            if (FloatingStyles.isLargeScreenFlag()) {
                int FLOAT_KEYBOARD_HEIGHT_PIP_P = KeyboardSettings.getFloatKeyboardHeight(context, "_float_pip_p") + 80;
                int FLOAT_KEYBOARD_HEIGHT_PIP_L = KeyboardSettings.getFloatKeyboardHeight(context, "_float_pip_l") + 80;
                int FLOAT_KEYBOARD_HEIGHT_SPLIT_P = KeyboardSettings.getFloatKeyboardHeight(context, "_float_split_p") + 80;
                int FLOAT_KEYBOARD_HEIGHT_SPLIT_L = KeyboardSettings.getFloatKeyboardHeight(context, "_float_split_l") + 80;
                // Only the keys ending in _l are capped here; the _p values are saved with the
                // full +80, even above the keyboard height.
                int height = KeyboardSettings.getKeyboardHeightScaled(context);
                if (FLOAT_KEYBOARD_HEIGHT_PIP_L > height) FLOAT_KEYBOARD_HEIGHT_PIP_L = height;
                if (FLOAT_KEYBOARD_HEIGHT_SPLIT_L > height) FLOAT_KEYBOARD_HEIGHT_SPLIT_L = height;
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_PIP_P, context, "_float_pip_p");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_PIP_L, context, "_float_pip_l");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_SPLIT_P, context, "_float_split_p");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_SPLIT_L, context, "_float_split_l");
            } else {
                int FLOAT_KEYBOARD_HEIGHT_P = KeyboardSettings.getFloatKeyboardHeight(context, "_float_p") + 80;
                int FLOAT_KEYBOARD_HEIGHT_L = KeyboardSettings.getFloatKeyboardHeight(context, "_float_l") + 80;
                // As in the large-screen branch, only the _l value is capped.
                int height = KeyboardSettings.getKeyboardHeightScaled(context);
                if (FLOAT_KEYBOARD_HEIGHT_L > height) FLOAT_KEYBOARD_HEIGHT_L = height;
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_P, context, "_float_p");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_L, context, "_float_l");
            }
        }
    }
    
    /**
     * 将保存的位置减少 80
     */
    public static void shiftSavedPositions() {
        // Subtracts 80 from each key that the matching branch of clampSavedPositions raises, with
        // no lower bound. A value capped there does not return to its start: 900 raised and capped
        // at 950 comes back as 870.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }

        if (FloatingStyles.isFloatAnyStyle()) {
            int FLOAT_KEYBOARD_HEIGHT_PIP = KeyboardSettings.getFloatKeyboardHeight(context, "_pip");
            int FLOAT_KEYBOARD_HEIGHT_GAME = KeyboardSettings.getFloatKeyboardHeight(context, "_game");
            KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_PIP - 80, context, "_pip");
            KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_GAME - 80, context, "_game");
        } else if (FloatingStyles.isFloatFeatureEnabled()) { // 启用浮窗功能时
            if (FloatingStyles.isLargeScreenFlag()) {
                int FLOAT_KEYBOARD_HEIGHT_PIP_P = KeyboardSettings.getFloatKeyboardHeight(context, "_float_pip_p");
                int FLOAT_KEYBOARD_HEIGHT_PIP_L = KeyboardSettings.getFloatKeyboardHeight(context, "_float_pip_l");
                int FLOAT_KEYBOARD_HEIGHT_SPLIT_P = KeyboardSettings.getFloatKeyboardHeight(context, "_float_split_p");
                int FLOAT_KEYBOARD_HEIGHT_SPLIT_L = KeyboardSettings.getFloatKeyboardHeight(context, "_float_split_l");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_PIP_P - 80, context, "_float_pip_p");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_PIP_L - 80, context, "_float_pip_l");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_SPLIT_P - 80, context, "_float_split_p");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_SPLIT_L - 80, context, "_float_split_l");
            } else {
                int FLOAT_KEYBOARD_HEIGHT_P = KeyboardSettings.getFloatKeyboardHeight(context, "_float_p");
                int FLOAT_KEYBOARD_HEIGHT_L = KeyboardSettings.getFloatKeyboardHeight(context, "_float_l");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_P - 80, context, "_float_p");
                KeyboardSettings.setFloatKeyboardHeight(FLOAT_KEYBOARD_HEIGHT_L - 80, context, "_float_l");
            }
        }
    }
}
