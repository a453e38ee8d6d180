/*
 * Turns a JSON response string into an UpgradeData, mapping the server's retcode to one of three
 * result codes and copying the fields of the nested "data" object only when retcode is 0 and data
 * is present. Parse errors are logged and swallowed, so callers always get a non-null object whose
 * code stays at whatever was set before the failure.
 */
package com.vivo.upgrade.library.parser;

import com.vivo.upgrade.library.core.log.Logger;
import com.vivo.upgrade.library.data.UpgradeData;
import com.vivo.upgrade.library.util.JsonUtil;

import org.json.JSONObject;

/**
 * 升级数据数据解析
 *
 */

public final class UpgradeInfoParser implements Parser {
    @Override
    public final Object parse(String infos) {
        return parseUpgradeData(infos);
    }

    /**
     * If the input isn't valid JSON, the JSONObject constructor throws before any field is set, so
     * the returned object keeps UpgradeData's default values.
     */
    private static UpgradeData parseUpgradeData(String infos) {
        UpgradeData ret = new UpgradeData();
        try {
            JSONObject jsonObject = new JSONObject(infos);
            ret.code = JsonUtil.getIntField("retcode", jsonObject);
            ret.message = JsonUtil.getStringField("message", jsonObject);
            Logger.info(TAG, "praseQueryUpgradeData", "state>>", ret.code);
            // Any nonzero retcode, e.g. 1 or -1, is replaced by 300, so the server's own value is
            // kept only in the log line above.
            if (ret.code != 0) {
                // 服务器返回失败。
                ret.code = 300;
                Logger.error(TAG, "praseQueryUpgradeData", "server failed");
            } else {
                JSONObject resultData = JsonUtil.getJsonObjectField("data", jsonObject);
                if (resultData == null) {
                    // 没有升级数据。
                    ret.code = 200;
                } else {
                    // 210 marks that the data object was found; numeric fields that are missing or
                    // not numeric come back as 0 through JsonUtil.getIntField.
                    ret.code = 210;
                    ret.packageName = JsonUtil.getStringField("pkgName", resultData);
                    ret.newVerCode = JsonUtil.getIntField("versionCode", resultData);
                    ret.newVerName = JsonUtil.getStringField("versionName", resultData);
                    ret.downloadUrl = JsonUtil.getStringField("downloadUrl", resultData);
                    ret.apkSize = JsonUtil.getIntField("apkSize", resultData);
                    ret.md5 = JsonUtil.getStringField("apkMd5", resultData);
                    ret.level = JsonUtil.getIntField("level", resultData);
                    ret.updateContent = JsonUtil.getStringField("notifyContent", resultData);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "parse upgrade info error. " + e.getMessage());
        }
        return ret;
    }

    private static final String TAG = "JsonParseManager";
}
