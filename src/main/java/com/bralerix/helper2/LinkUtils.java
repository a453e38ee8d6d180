package com.bralerix.helper2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.RnnTrace;
import com.bralerix.service.PackThemeDownloadService;

/**
 * Opens links, store pages and apps, and starts theme pack downloads.
 */
public final class LinkUtils {
    private LinkUtils() {
    }

    private static boolean isStoreLink(String url) {
        return url.startsWith("market://") || url.contains("play.google.com/store");
    }

    private static boolean start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.logError(e, false);
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) {
        return !TextUtils.isEmpty(url) && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean openUrlWithSource(Context context, String url, String source) {
        return openUrl(context, UrlUtils.appendSource(url, source));
    }

    /**
     * The store page of the package, in the store app or else in the browser.
     */
    public static boolean openMarket(Context context, String packageName) {
        return openUrl(context, "market://details?id=" + packageName)
                || openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Starts the app when it is installed, otherwise opens its store page.
     */
    public static boolean openAppInStore(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return (launch != null && start(context, launch)) || openMarket(context, packageName);
    }

    /**
     * A view intent for a link (http, https or market), the launch intent for an installed
     * package name, or null.
     */
    public static Intent getLaunchIntent(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "market".equalsIgnoreCase(scheme)) {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        return scheme == null ? AppContext.getContext().getPackageManager().getLaunchIntentForPackage(target) : null;
    }

    /**
     * Downloads the package's pack in the app; a store link opens the store instead. False when
     * there is nothing to download or nothing could be opened.
     */
    public static boolean downloadDirectly(Context context, String url, String packageName, String source) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        RnnTrace.logCompletionDetailed(context, "theme_download", "direct", "item",
                EventTracker.newExtra().putString("source", source).putString("url", url));
        if (isStoreLink(url)) {
            return openUrl(context, url);
        }
        PackThemeDownloadService.startDownloadWithPackage(context, url, packageName);
        return true;
    }

    public static void startDownload(Context context, String url, String packageName, String source) {
        downloadDirectly(context, url, packageName, source);
    }
}
