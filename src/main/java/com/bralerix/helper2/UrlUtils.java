package com.bralerix.helper2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bralerix.application.AppContext;
import com.bralerix.screen.layout.ScreenLayoutHelper;

import java.util.Locale;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Adds source=&lt;source&gt; to the URL's query, keeping its other parameters.
     */
    public static String appendSource(String url, String source) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("source", source).build().toString();
    }

    public static String addParam(String url, String source) {
        return appendSource(url, source);
    }

    /**
     * "en-us", "EN_US" and "en_US" all give "en_US"; a bare language gives its lower case.
     */
    public static String formatLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return locale;
        }
        String[] parts = locale.trim().replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder(parts[0].toLowerCase(Locale.US));
        if (parts.length > 1 && !parts[1].isEmpty()) {
            builder.append('_').append(parts[1].toUpperCase(Locale.US));
        }
        return builder.toString();
    }

    /**
     * Identifies this installation to the app's servers.
     */
    public static String getClientId() {
        return ScreenUtils.getDeviceId(AppContext.getContext());
    }

    /**
     * "maker/model/Android release/app version", sent with requests.
     */
    public static String getDeviceInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logError(e, false);
        }
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + version;
    }

    public static String getSystemProperty(String key, String defValue) {
        String value = ScreenLayoutHelper.SystemPropertyReader.getSystemProperty(key);
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * The long text on screens at least 360dp wide, the short one on narrower screens.
     */
    public static String pickString(Context context, int longResId, int shortResId) {
        return context.getString(context.getResources().getConfiguration().screenWidthDp >= 360 ? longResId : shortResId);
    }
}
