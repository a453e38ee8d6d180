/*
 * Wraps org.json lookups so that missing, null or mistyped fields produce null or 0 instead of
 * exceptions. Integers are read as strings first and then parsed, so both numeric and
 * quoted-number values are accepted.
 */
package com.vivo.upgrade.library.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Json的简单工具类。将通用的操作进行包装。
 *
 */

public final class JsonUtil {
    /**
     * 以安全的方式取出JSON数据中指定字段的字符串信息。
     * 不会抛异常，在key对应的字段不存在或为null时返回null。
     *
     * @param key    指定的key值。
     * @param jsObj  指定的JSONObject对象。
     */
    public static String getStringField(String key, JSONObject jsObj) {
        String ret = null;
        try {
            if (!jsObj.isNull(key)) {
                ret = jsObj.getString(key);
            }
        } catch (Exception e) {
            // 取值失败时返回null
        }
        return ret;
    }

    /**
     * A field holding a non-object value, such as a string, makes getJSONObject throw, and that is
     * swallowed into null; a null jsObj also gives null.
     */
    public static JSONObject getJsonObjectField(String key, JSONObject jsObj) {
        JSONObject ret = null;
        try {
            if (!jsObj.isNull(key)) {
                ret = jsObj.getJSONObject(key);
            }
        } catch (Exception e) {
            // 取值失败时返回null
        }
        return ret;
    }

    /**
     * For example, 42 and "42" both give 42, while 4.2, "abc", an absent key or JSON null all give
     * 0.
     */
    public static int getIntField(String key, JSONObject jsObj) {
        return parseIntSafe(getStringField(key, jsObj));
    }

    /**
     * 以安全的方式转换int数据。
     * 不会抛出异常，如果值不存在或转换出错则返回0；
     *
     * @param strValue 待转换的的字符串。
     * @return 如果转换成功则返回转换的数据，0为默认值。
     */
    private static int parseIntSafe(String strValue) {
        int ret = 0;
        if (!TextUtils.isEmpty(strValue)) {
            try {
                ret = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }
}
