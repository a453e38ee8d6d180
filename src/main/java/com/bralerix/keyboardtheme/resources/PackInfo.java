/*
 * Describes a theme package by its path and package name, and uses them to serialize the package
 * as JSON and to check that it can be found on disk.
 */
package com.bralerix.keyboardtheme.resources;

import android.text.TextUtils;

import com.bralerix.helper2.FileUtils;
import com.bralerix.helper2.ScreenUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * <p>
 * 皮肤包的描述信息
 * </p>
 * <p>
 * 有些皮肤包是解压的，有些是没有解压的
 * </p>
 * <p>
 * 根据不同的类型来选择不一样加载逻辑
 * </p>
 */
public class PackInfo {
    // 包路径 解压的话为完整的路径，未解压的为apk的路径
    public String packPath;
    // 皮肤包包名
    public String packageName;

    public JSONObject toJson() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("pack_path", packPath);
            jsonObject.put("package_name", packageName);
        } catch (Exception e) {
            // A JSON error yields null instead of a partly filled object.
            jsonObject = null;
        }
        return jsonObject;
    }

    public boolean isValid() {
        // Both fields must be non-empty. When themes are stored as files, the path must be a
        // regular file; otherwise it only needs to exist.
        return ScreenUtils.isThemeStoredAsFile() ? !(TextUtils.isEmpty(packPath) || TextUtils.isEmpty(packageName)) &&
                FileUtils.isFile(new File(packPath)) : !(TextUtils.isEmpty(packPath) || TextUtils.isEmpty
                (packageName)) && FileUtils.exists(new File(packPath));
    }
}
