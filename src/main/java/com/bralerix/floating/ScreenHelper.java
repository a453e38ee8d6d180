/*
 * Gathers screen geometry for the floating keyboard: ear height, gesture bar height, navigation
 * bar height, screen width and task window bounds, plus several system settings. Most values come
 * from platform or vendor classes through reflection and are kept in static fields. init fills
 * them only when the vendor-screen feature flag is set, and the getters retry a lookup while a
 * cached value is still 0. A failed vendor lookup clears earPhoneSupported; after that,
 * getEarHeight and getHomeBarHeight return their cached values without further reflection.
 */
package com.bralerix.floating;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.PrefUtils;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenHelper {
    /**
     * Cached values where 0 or false means unknown or unsupported. Setting the public screenWidth
     * back to 0 forces a new measurement.
     */
    private static boolean earPhoneSupported = false;
    private static int earHeight = 0;
    private static boolean gestureNavOn = false;
    private static int virtualKeyHeight = 0;

    private static boolean hasNavigationBar;

    public static int screenWidth = 0;

    private static int homeBarHeight = 0;

    public static void init(Context context) {
        // With the flag off nothing is queried, so every cached value keeps its default. In
        // particular, hasNavigationBar stays false, which makes isGestureNavSettingOn return
        // false.
        if (!FeatureFlags.vendorScreenSupported) {
            return;
        }

        try {
            Class<?> featureClass = ReflectUtils.forName("android.util.FtFeature");
            int featureEarPhone = (int) ReflectUtils.getStaticField(featureClass, "FEATURE_EAR_PHONE_MASK");
            // A zero mask leaves support false without calling isFeatureSupport.
            if (featureEarPhone != 0) {
                earPhoneSupported = (boolean) ReflectUtils.invokeStaticMethod(featureClass, "isFeatureSupport",
                        new Class[]{int.class}, featureEarPhone);
            }
        } catch (Exception e) {
            earPhoneSupported = false;
            Logger.d("init isFeatureEarPhoneSupport error! e: " + e);
        }

        if (earPhoneSupported) {
            try {
                Class<?> deviceInfoClass = ReflectUtils.forName("android.util.FtDeviceInfo");
                earHeight = (int) ReflectUtils.invokeStaticMethod(deviceInfoClass, "getEarHeight",
                        new Class[]{Context.class}, context);

                // The gesture bar height is fetched only outside button navigation, the same rule
                // getHomeBarHeight applies.
                if (!ScreenUtils.isButtonNavMode()) {
                    homeBarHeight = (int) ReflectUtils.invokeStaticMethod(deviceInfoClass, "getGestureBarHeight",
                            new Class[]{Context.class}, context);
                }
            } catch (Exception e) {
                Logger.d("init getEarHeight error! e: " + e);
                // Any failure here also disables ear support, so later getters stop retrying.
                earPhoneSupported = false;
            }
        }

        Logger.d("mEarHeight: " + earHeight);
        Logger.d("homeBarHeight: " + homeBarHeight);

        checkHasNavigationBar();

        // These calls fill the remaining caches; the heights they return are ignored here.
        updateRoundCornerSetting(context);
        getVirtualKeyHeight();
        getHomeBarHeight();
    }

    public static void applyImmersiveFlags(Window window) {
        // Runs only with button navigation and ear support. The flags are OR-ed into the current
        // visibility so existing flags are kept, and an exception leaves the window unchanged.
        if (!ScreenUtils.isButtonNavMode() || !earPhoneSupported) {
            return;
        }
        try {
            View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
        } catch (Exception ignored) {
        }
    }

    public static int getEarHeight() {
        Logger.d("mEarHeight: " + earHeight);
        // An unknown height with support off returns 0 at once. With support on, a height of 0
        // triggers a new lookup using the application context.
        if (earHeight == 0 && !earPhoneSupported) {
            return earHeight;
        }

        if (earHeight == 0) {
            try {
                Class<?> deviceInfoClass = ReflectUtils.forName("android.util.FtDeviceInfo");
                earHeight = (int) ReflectUtils.invokeStaticMethod(deviceInfoClass, "getEarHeight",
                        new Class[]{Context.class}, AppContext.getContext());
            } catch (Exception e) {
                Logger.d("init getEarHeight error! e: " + e);
                earPhoneSupported = false;
            }

        }

        return earHeight;
    }

    public static int getScreenWidth(Context context) {
        // Measured once from the real display metrics, which include system bar areas. The value
        // is then reused even if the display rotates, until screenWidth is reset to 0.
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getRealMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        }

        return screenWidth;
    }

    public static int getHomeBarHeight() {
        Logger.d("homeBarHeight: " + homeBarHeight);
        // In button navigation, or when the height is unknown and support is off, the cached value
        // is returned without any lookup.
        if (ScreenUtils.isButtonNavMode() || (homeBarHeight == 0 && !earPhoneSupported)) {
            return homeBarHeight;
        }
        if (homeBarHeight == 0) {
            try {
                Class<?> deviceInfoClass = ReflectUtils.forName("android.util.FtDeviceInfo");
                homeBarHeight = (int) ReflectUtils.invokeStaticMethod(deviceInfoClass, "getGestureBarHeight",
                        new Class[]{Context.class}, AppContext.getContext());
            } catch (Exception e) {
                Logger.d("init getHomeBarHeight error! e: " + e);
                earPhoneSupported = false;
            }
        }

        return homeBarHeight;
    }

    public static boolean isGestureNavSettingOn(Context context) {
        // Without a navigation bar this is false. Otherwise it is true when the secure setting
        // "navigation_gesture_on" reads 0, which is also the default used when the setting is
        // absent.
        if (!hasNavigationBar) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                "navigation_gesture_on", 0) == 0;
    }

    public static int getFloatWindowLeftMargin(Context context) {
        Rect focusedStackBounds = null;
        // Button navigation reads the focused stack's bounds and gesture navigation reads the
        // freeform stack's; either may be null if reflection fails.
        if (ScreenUtils.isButtonNavMode()) {
            focusedStackBounds = getFocusedStackBounds();
        } else {
            focusedStackBounds = getFreeformStackBounds();
        }
        int earHeight = getEarHeight();
        // 0: no ear, 1: ear on the left, 2: ear elsewhere
        int earPos = 0;
        // isFloatSupported returns true for every context, so earPos depends only on the feature
        // flag and landscape mode: landscape gives 1, otherwise 2.
        if (FeatureFlags.vendorScreenSupported && isFloatSupported(context)) {
            if (RotationLayoutManager.isLandscapeMode(context)) {
                earPos = 1;
            } else {
                earPos = 2;
            }
        }
        Logger.d("earPos: " + earPos);

        Logger.d("getPipWindowBounds, pipbounds: " + focusedStackBounds);
        int leftMargin = 0;
        if (focusedStackBounds != null) {
            Logger.d("getPipWindowBounds, pipbounds.left: " + focusedStackBounds.left);
            // Converts the window's screen x into a margin relative to the board. For example,
            // window left 300 and board left 100 give 200; with earPos 2 and the gesture setting
            // on, a 126 px virtual key height leaves 74.
            leftMargin = focusedStackBounds.left - BoardManager.getBoardLeft();
            if (earPos == 2 && isGestureNavSettingOn(context)) {
                leftMargin -= getVirtualKeyHeight();
            }
            // Negative results, such as a window lying left of the board, are clamped to 0.
            if (leftMargin < 0) {
                leftMargin = 0;
            }
        }
        // With earPos 1 the margin is raised to at least the ear height. With null bounds the
        // margin is still 0 here, so the result becomes exactly the ear height, for example 90.
        if (earPos == 1) {
            if (leftMargin < earHeight) {
                leftMargin = earHeight;
            }
        }
        Logger.d("getPipWindowBounds, leftMargin: " + leftMargin);
        return leftMargin;
    }

    public static int getVirtualKeyHeight() {
        // A result of 0 is not treated as final, so each call retries until a positive height is
        // found.
        if (virtualKeyHeight <= 0) {
            virtualKeyHeight = getNavigationBarHeight(AppContext.getContext());
        }
        Logger.d("mVirtualKeyHeight: " + virtualKeyHeight);
        return virtualKeyHeight;
    }

    public static boolean isEarPhoneSupported() {
        return earPhoneSupported;
    }

    public static boolean isFloatSupported(Context context) {
        boolean ret = true;

        return ret;
    }

    public static boolean isGestureNavOn() {
        return gestureNavOn;
    }

    /**
     * A null context keeps the previous gestureNavOn value.
     */
    public static void refreshGestureNavState(Context context) {
        if (context != null) {
            gestureNavOn = isGestureNavSettingOn(context);
        }
    }

    public static boolean isGameModeActive(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Game mode counts as active only when both system settings read 1. "is_game_mode" is read
        // only after "game_do_not_disturb" reads 1, and a missing setting counts as 0.
        boolean m = Settings.System.getInt(resolver, "game_do_not_disturb", 0) == 1;

        boolean isGameEnable = false;
        if (m) {
            isGameEnable = Settings.System.getInt(resolver, "is_game_mode", 0) == 1;
        }

        return m && isGameEnable;
    }

    private static boolean checkHasNavigationBar() {
        try {

            // Gets the window manager service through WindowManagerGlobal and asks it whether a
            // navigation bar exists. Passing a class as the receiver works because Method.invoke
            // ignores the receiver of a static method.
            Class<?> cls = Class.forName("android.view.IWindowManager");//拿到class

            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");

            Method supportHasNavBar = cls.getDeclaredMethod("hasNavigationBar");    //获得方法

            Object windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);

            hasNavigationBar = (boolean) supportHasNavBar.invoke(windowManagerService);
        } catch (Exception e) {
            // On failure, hasNavigationBar keeps its previous value, which is false if it was
            // never set.
            Logger.d("supportVirtualKeys error : " + e);
        }

        return hasNavigationBar;
    }

    private static Rect getFreeformStackBounds() {
        Rect ret = null;
        try {

            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Method getDefaultMethod = activityManagerNativeClass.getDeclaredMethod("getDefault");
            Object iActivityManagerInstance = getDefaultMethod.invoke(activityManagerNativeClass);

            int stackId = getFreeformStackId();
            // getDeclaredMethod on the returned object's runtime class finds the method only if
            // that class declares it itself.
            Method getStackInfoMethod = iActivityManagerInstance.getClass().getDeclaredMethod("getStackInfo", new Class[]{int.class});
            Object stackInfo = getStackInfoMethod.invoke(iActivityManagerInstance, stackId);

            Class<?> stackInfoClass = Class.forName("android.app.ActivityManager$StackInfo");
            Field taskBoundsField =  stackInfoClass.getField("taskBounds");
            Rect[] taskBounds = (Rect[]) taskBoundsField.get(stackInfo);
            // The last task bounds entry is used. An empty array throws here and, like any other
            // failure, is logged and yields null.
            ret = taskBounds[taskBounds.length - 1];
        } catch (Exception e) {
            Logger.d(e.toString());
        }

        return ret;
    }

    private static Rect getFocusedStackBounds() {
        Rect[] taskBounds = null;
        try {
            Class<?> mClass = Class.forName("android.app.ActivityManager");
            Method method = mClass.getDeclaredMethod("getService");

            // 设置 private 可访问
            method.setAccessible(true);

            Object invoke = method.invoke(null);

            Method getStackInfoMethod = invoke.getClass().getDeclaredMethod("getFocusedStackInfo");
            Object stackInfo = getStackInfoMethod.invoke(invoke);

            Class<?> stackInfoClass = Class.forName("android.app.ActivityManager$StackInfo");
            Field taskBoundsField =  stackInfoClass.getField("taskBounds");
            taskBounds = (Rect[]) taskBoundsField.get(stackInfo);
        } catch (Exception e) {
            Logger.d(e.toString());
        }

        // Returns the first non-null task bounds entry, or null when there is none or reflection
        // failed.
        if (taskBounds != null) {
            for (Rect entry : taskBounds) {
                if (entry != null) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static int getFreeformStackId() {
        // Stays -1 when the field cannot be read; getInt ignores its argument for a static field.
        int m = -1;
        try {
            Class<?> cls = Class.forName("android.app.ActivityManager$StackId");
            Field freeformField = cls.getField("FREEFORM_WORKSPACE_STACK_ID");
            m = freeformField.getInt(cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the framework has no such dimen, which leaves the result at
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Devices reporting a permanent menu key get 0, as do those without the framework dimen.
        // The result is also written into virtualKeyHeight.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && !hasMenuKey) {
            result = context.getResources().getDimensionPixelSize(resourceId);
            virtualKeyHeight = result;
        } else {
            virtualKeyHeight = 0;
        }
        return virtualKeyHeight;
    }

    public static void updateRoundCornerSetting(Context context) {
        try {
            Class<?> deviceInfoClass = ReflectUtils.forName("android.util.FtDeviceInfo");
            int upValue = (int) ReflectUtils.invokeStaticMethod(deviceInfoClass, "getUpRoundRaidus",
                    new Class[]{Context.class}, context);
            int downValue = (int) ReflectUtils.invokeStaticMethod(deviceInfoClass, "getDnRoundRaidus",
                    new Class[]{Context.class}, context);
            // Both radii must be at least 48 for the preference to be true. If reflection fails,
            // the preference keeps its previous value.
            if (upValue >= 48 && downValue >= 48) {
                PrefUtils.putBoolean(context,"pref_is_show_cricle_corner", true);
            } else {
                PrefUtils.putBoolean(context,"pref_is_show_cricle_corner", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFreeformEnabled(Context context) {
        // True only when the system setting reads 1; a missing setting counts as 0.
        return Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0) == 1;
    }
}
