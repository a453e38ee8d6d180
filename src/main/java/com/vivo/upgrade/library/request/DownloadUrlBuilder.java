package com.vivo.upgrade.library.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the query of the upgrade server's addresses: the parameters that every call sends, and
 * the encoding of the query.
 */
public class DownloadUrlBuilder {
    private final Context context;
    private final String packageName;

    public DownloadUrlBuilder(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Adds the package asked about with its installed version (0 when not installed), the app that
     * asks, and the device's model and Android version.
     */
    public Map<String, String> addCommonParams(Map<String, String> params) {
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: version 0
        }
        params.put("pkgName", packageName);
        params.put("verCode", Integer.toString(versionCode));
        params.put("verName", versionName);
        params.put("appPkgName", context.getPackageName());
        params.put("model", Build.MODEL);
        params.put("androidSdk", Integer.toString(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * "k1=v1&k2=v2", each key and value URL-encoded.
     */
    public String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * Appends the query to an address that may already have one.
     */
    public static String buildUrl(String url, String query) {
        if (query == null || query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
