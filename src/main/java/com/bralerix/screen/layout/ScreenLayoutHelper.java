/*
 * Gathers screen-shape facts for placing the keyboard: whether a notch feature is reported, the
 * notch height, whether a navigation bar is present, its height, and the freeform window bounds.
 * initFeature must run first to fill the static notch and navigation-bar state; until then
 * hasNavigationBar is false and the notch height is 0. calculateMargin combines these values with
 * the keyboard size to pick an offset. The offset centers the keyboard on screen, or in the free
 * gap beside the freeform window. System queries mostly use reflection, logging and falling back
 * to defaults on failure.
 */
package com.bralerix.screen.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.OppoFreeformManager;

import com.common.config.FeatureFlags;
import com.bralerix.application.AppContext;
import com.bralerix.floating.FloatingDimens;
import com.bralerix.floating.RotationLayoutManager;
import com.bralerix.helper2.Logger;
import com.bralerix.helper2.ScreenUtils;
import com.bralerix.inputmethod.keyboard.ui.manager.BoardManager;

import java.lang.reflect.Method;

public class ScreenLayoutHelper {
    private static boolean earPhoneSupported = false;
    /**
     * Set only by checkNavigationBar, which initFeature calls only when the feature flag and the
     * notch feature are both on.
     */
    private static boolean navBarPresent;
    /**
     * 0 means not yet read, so a device reporting 0 is queried again on each call.
     */
    private static int cachedNavBarHeight = 0;
    /**
     * Notch height in pixels; stays 0 unless a positive height was parsed.
     */
    private static int earHeight = 0;

    /**
     * Returns a pixel offset: portrait with left true centers horizontally, and landscape with
     * left false centers vertically. The other two cases place the keyboard in whichever gap
     * beside the freeform window fits it.
     */
    public static int calculateMargin(Context context, boolean left, boolean portrait) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int kbdWidth = BoardManager.getKeyboardWidth();
        int kbdHeight = BoardManager.getKeyboardHeight();
        Rect pipRect = getPipRect();
        int statusBarHeight = FloatingDimens.getCachedHeight();
        // Counts only when the bar is present and not hidden.
        int virtualKeyHeight = hasNavigationBar() ? getVirtualKeyHeight() : 0;
        // The local named immersive holds isNonImmersive(), the negation of the system adjust
        // flag.
        boolean immersive = isNonImmersive();
        Logger.debug("screenWidth: " + screenWidth);
        Logger.debug("screenHeight: " + screenHeight);
        Logger.debug("kbdWidth: " + kbdWidth);
        Logger.debug("kbdHeight: " + kbdHeight);
        Logger.debug("pipRect: " + pipRect);
        Logger.debug("statusBarHeight: " + statusBarHeight);
        Logger.debug("virtualKeyHeight: " + virtualKeyHeight);
        int margin;
        if (portrait) {
            if (left) {
                // Example: width 1080 and keyboard width 900 give (1080 - 900) / 2 = 90.
                margin = (screenWidth - kbdWidth) / 2;
            } else {
                // The space above subtracts the status bar height twice, and the space below adds
                // it back when isNonImmersive() is false.
                int mUpSpace = (pipRect.top - statusBarHeight) - statusBarHeight;
                int downSpace = immersive ? screenHeight - pipRect.bottom : ((screenHeight + statusBarHeight) - pipRect.bottom);
                // Below is tried first and wins ties; example with isNonImmersive() true: height
                // 2000 and window bottom 1000 give downSpace 1000, and a 600-tall keyboard gets
                // (1000 - 600) / 2 = 200.
                if (kbdHeight <= downSpace) {
                    margin = (downSpace - kbdHeight) / 2;
                } else if (kbdHeight <= mUpSpace) {
                    // Measured from the bottom: the distance from the window top to the screen
                    // bottom, plus half the spare room above.
                    margin = (immersive ? (screenHeight - pipRect.top) : ((screenHeight + statusBarHeight) - pipRect.top)) + ((mUpSpace - kbdHeight) / 2);
                } else if (downSpace >= mUpSpace) {
                    margin = 0;
                } else {
                    margin = immersive ? ((screenHeight - kbdHeight) - statusBarHeight) - statusBarHeight : (screenHeight - kbdHeight) - statusBarHeight;
                }
            }
        } else if (left) {
            // Runs when portrait is false but RotationLayoutManager does not report landscape
            // mode; the gaps are measured with the navigation bar height.
            if (!RotationLayoutManager.isLandscapeMode(context)) {
                int lSpace = pipRect.left - virtualKeyHeight;
                int rSpace = (screenWidth + virtualKeyHeight) - pipRect.right;
                // Right gap first; example: width 2000, bar 0 and window right 1200 give rSpace
                // 800, so a 600-wide keyboard gets 1200 + 100 = 1300.
                if (kbdWidth <= rSpace) {
                    margin = (pipRect.right - virtualKeyHeight) + ((rSpace - kbdWidth) / 2);
                } else if (kbdWidth <= lSpace) {
                    margin = (lSpace - kbdWidth) / 2;
                } else if (rSpace >= lSpace) {
                    margin = screenWidth - kbdWidth;
                } else {
                    margin = 0;
                }
            } else if (immersive) {
                // The right gap ends at the screen edge, and a left fit is shifted right by the
                // status bar height.
                int lSpace = pipRect.left - statusBarHeight;
                int rSpace = screenWidth - pipRect.right;
                if (kbdWidth <= rSpace) {
                    margin = pipRect.right + ((rSpace - kbdWidth) / 2);
                } else if (kbdWidth <= lSpace) {
                    margin = ((lSpace - kbdWidth) / 2) + statusBarHeight;
                } else if (rSpace >= lSpace) {
                    margin = screenWidth - kbdWidth;
                } else {
                    // neither side fits: the margin stays at the status bar height
                    margin = statusBarHeight;
                }
            } else {
                // The right gap is extended by the status bar height, and the right-side offset is
                // reduced by it.
                int lSpace = pipRect.left - statusBarHeight;
                int rSpace = (screenWidth + statusBarHeight) - pipRect.right;
                if (kbdWidth <= rSpace) {
                    margin = (pipRect.right - statusBarHeight) + ((rSpace - kbdWidth) / 2);
                } else if (kbdWidth <= lSpace) {
                    margin = (lSpace - kbdWidth) / 2;
                } else if (rSpace >= lSpace) {
                    margin = screenWidth - kbdWidth;
                } else {
                    margin = 0;
                }
            }
        } else {
            // Example: height 1080 and keyboard height 400 give 340.
            margin = (screenHeight - kbdHeight) / 2;
        }
        Logger.debug(String.format("leftOrBottom: %s, portOrLand: %s, margin: %s", left, portrait, margin));
        return margin;
    }

    // parses "x,y" into a point, null when malformed
    private static Point parsePoint(String point) {
        if (point != null) {
            String[] split = point.split(",");
            if (split.length == 2) {
                try {
                    // Non-numeric parts throw here, are logged, and give null.
                    return new Point(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
                } catch (Exception error) {
                    Logger.info("getPoint, error: " + error);
                }
            }
        }
        return null;
    }

    public static void initFeature(Context context) {
        // With the flag off, everything stays at its defaults: no notch support, notch height 0
        // and no navigation bar.
        if (FeatureFlags.heteromorphismEnabled) {
            earPhoneSupported = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            Logger.info("initFeature, isSupportEarPhone: " + earPhoneSupported);
            if (isEarPhoneSupported()) {
                initEarHeight();
                checkNavigationBar(context);
            }
        }
    }

    // the property holds two "x,y" points separated by ':'; their vertical distance is the notch height
    private static void initEarHeight() {
        String property = SystemPropertyReader.getSystemProperty("ro.oppo.screen.heteromorphism");
        Logger.info("getProperty: " + property);
        if (property != null) {
            String[] split = property.split(":");
            if (split.length == 2) {
                Point p1 = parsePoint(split[0]);
                Point p2 = parsePoint(split[1]);
                if (p1 != null && p2 != null) {
                    // Only a positive vertical distance is stored; example: points 0,0 and 1080,80
                    // give 80.
                    int earHeight = p2.y - p1.y;
                    if (earHeight > 0) {
                        ScreenLayoutHelper.earHeight = earHeight;
                        Logger.info("earHeight: " + earHeight);
                    }
                }
            }
        }
    }

    public static boolean isEarPhoneSupported() {
        return earPhoneSupported;
    }

    public static int getTopInset() {
        // The larger of the cached status bar height and the notch height, so a notch taller than
        // the bar still sets the inset.
        return FloatingDimens.getCachedHeight() > earHeight ? FloatingDimens.getCachedHeight() : earHeight;
    }

    private static boolean checkNavigationBar(Context context) {
        // Starts from the framework resource, then the qemu.hw.mainkeys property overrides it: "1"
        // forces false, "0" forces true, and anything else keeps the resource value.
        navBarPresent = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool",
                "android");
        if (id > 0) {
            navBarPresent = resources.getBoolean(id);
        }
        try {
            // SystemProperties is reached through reflection; get is static, so the object passed
            // to invoke is ignored.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class});
            String navBarOverride =
                    (String) get.invoke(systemProperties, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(navBarOverride)) {
                navBarPresent = false;
            } else if ("0".equals(navBarOverride)) {
                navBarPresent = true;
            }
        } catch (Exception error) {
            Logger.info("checkDeviceHasNavigationBar, error: " + error);
        }
        Logger.info("checkDeviceHasNavigationBar: " + navBarPresent);
        return navBarPresent;
    }

    public static boolean isNonImmersive() {
        return !shouldNonImmersiveAdjust();
    }

    private static boolean isNavigationBarHidden(Context context) {
        boolean hidden;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class[]{String.class});
            String hideNavBarOverride =
                    (String) get.invoke(systemProperties, new Object[]{"oppo.hide.navigationbar"});
            // Only the exact value "1" means hidden; a missing property or a reflection failure
            // means shown.
            hidden = "1".equals(hideNavBarOverride);
        } catch (Exception error) {
            Logger.info("isNavigationBarHide, error: " + error);
            hidden = false;
        }
        Logger.info("isNavigationBarHide: " + hidden);
        return hidden;
    }

    private static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        Logger.info("getNavigationBarHeight: " + result);
        return result;
    }

    public static boolean hasNavigationBar() {
        // The hidden flag is read on every call, while navBarPresent is fixed when initFeature
        // runs.
        return navBarPresent && !isNavigationBarHidden(AppContext.getContext());
    }

    public static Rect getPipRect() {
        Rect rect = new Rect();
        // A new Rect starts at all zeros and is filled by the freeform manager.
        OppoFreeformManager.getInstance().getFreeformStackBounds(rect);
        return rect;
    }

    public static int getVirtualKeyHeight() {
        if (cachedNavBarHeight == 0) {
            cachedNavBarHeight = getNavigationBarHeight(AppContext.getContext());
        }
        return cachedNavBarHeight;
    }

    public static boolean isMultiWindowActive() {
        // False whenever the multi-window flag is off, with no system query.
        return FeatureFlags.multiWindowSupported && (isSplitMode() || isFreeformMode());
    }

    public static boolean isFreeformMode() {
        return OppoFreeformManager.getInstance().isInFreeformMode();
    }

    public static boolean isSplitMode() {
        // -1 is kept on any reflection failure and means not split; any other docked side means
        // split mode.
        int side = -1;
        try {
            Class windowManagerStubClazz = Class.forName("android.view.IWindowManager");
            Class windowManagerGlobalClazz = Class.forName("android.view.WindowManagerGlobal");
            Method m = windowManagerGlobalClazz.getDeclaredMethod("getWindowManagerService");
            Object windowManagerService = m.invoke(windowManagerGlobalClazz);
            Method isDockedMethod = windowManagerStubClazz.getDeclaredMethod("getDockedStackSide");
            side = (int) isDockedMethod.invoke(windowManagerService);
        } catch (Exception e) {
            Logger.debug("isSplitMode, error: " + e);
        }
        return side != -1;
    }

    private static boolean shouldNonImmersiveAdjust() {
        Object value = null;
        try {
            Class colorDCUClz = Class.forName("com.calvofen.util.ColorDisplayCompatUtils");
            Method m = colorDCUClz.getMethod("getInstance");
            Object instance = m.invoke(null);
            m = colorDCUClz.getMethod("shouldNonImmersiveAdjustForPkg", String.class);
            value = m.invoke(instance, "com.kikaoem.oppo.realme.qisiemoji.inputmethod");
        } catch (Exception error) {
            Logger.info("shouldNonImmersiveAdjustForPkg, error: " + error);
        }
        // Compared as text, so a Boolean true or the string "true" in any case counts; null or a
        // failure means false.
        boolean result = false;
        if (value != null) {
            String tmp = value.toString();
            result = "true".equalsIgnoreCase(tmp);
        }
        Logger.info("shouldNonImmersiveAdjustForPkg: " + result);
        return result;
    }

    /**
     * Reads a named system property through reflection, logging and returning an empty string when
     * the call fails.
     */
    public static class SystemPropertyReader {
        public static String getSystemProperty(String key) {
            String result = "";
            try {
                Class<?> spClz = Class.forName("android.os.SystemProperties");
                Object instance = null; // get is static
                Method m = spClz.getMethod("get", new Class[]{String.class});
                result = (String) m.invoke(instance, key);
            } catch (Exception error) {
                Logger.info("SystemProperties, key: " + key + " , error: " + error);
            }
            return result;
        }
    }
}
