/*
 * Builds a Resources object for an asset path outside the installed app, so theme package files
 * can be read by resource name. loadResources creates an AssetManager attached to the path, then
 * wraps it with the host context's display metrics and configuration; any failure gives null.
 */
package com.bralerix.keyboardtheme.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ThemeResources {
    /**
     * 创建带资源路径的AssetManager
     *
     * @param resPath 资源路径
     * @return AssetManager
     */
    private static AssetManager createAssetManager(String resPath) {
        AssetManager assetManager = null;
        if (!TextUtils.isEmpty(resPath)) {
            try {
                // addAssetPath is invoked through reflection to attach resPath; on any exception
                // the partly built manager is dropped and null is returned.
                assetManager = AssetManager.class.newInstance();
                Method addAssetPathMethod = assetManager.getClass().getMethod("addAssetPath", String
                        .class);
                addAssetPathMethod.setAccessible(true);
                addAssetPathMethod.invoke(assetManager, resPath);
            } catch (Exception e) {
                e.printStackTrace();
                assetManager = null;
            }
        }

        return assetManager;
    }

    private static Resources createResources(Context context, AssetManager assetManager) {
        Resources outerResources = null;
        if (context != null && assetManager != null) {
            Resources res = context.getResources();
            // Uses the host's display metrics and configuration, so density and locale qualifiers
            // in the pack resolve as they do for the app.
            outerResources = new Resources(assetManager, res.getDisplayMetrics(), res.getConfiguration());
        }

        return outerResources;
    }

    public static Resources loadResources(Context context, String resPath) {
        Resources resources = null;
        if (context != null && !TextUtils.isEmpty(resPath)) {
            try {
                AssetManager assetManager = createAssetManager(resPath);
                // A null AssetManager makes createResources return null, so a bad path also ends
                // in null.
                resources = createResources(context, assetManager);
            } catch (Exception e) {
                e.printStackTrace();
                resources = null;
            }
        }

        return resources;
    }
}
