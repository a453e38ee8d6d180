package com.bralerix.ad.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralerix.helper2.Logger2;
import com.bralerix.helper2.PackageUtils;

public class StoreLinker {

    public static final String googlePlayName = Logger2.truncateTag("GooglePlay");

    // Browsers tried by openInBrowser(), in this order
    private static final String[] browserPackages = {
            "com.android.chrome",               // Google Chrome
            "com.android.browser",                  // Android AOSPs Browser
            "com.sec.android.app.sbrowser",         // Samsung Internet
            "com.UCMobile.intl",                    // UC Browser International
            "com.opera.mini.native",                // Opera Mini
            "com.uc.browser.en",                    // UCBrowser
            "com.yandex.browser",                   // Yandex browser
            "org.mozilla.firefox",                  // Mozilla Firefox
            "com.cloudmosa.puffinFree",             // Puffin Web Browser
            "com.opera.browser",                    // Opera Browser
    };

    /**
     * Passes a null utm_source, so Play links get no referrer appended.
     */
    public static Intent buildMarketIntent(String url) {
        return buildMarketIntent(url, null);
    }

    /**
     * Create a new {@link Intent} ready to open the given app or link in
     * Google Play.
     *
     * @param url A Google Play link or an application's package name.
     * @param utmSource Value for the utm_source referrer parameter.
     * @return The Intent ready;
     *       Null if given an invalid package name.
     */
    public static Intent buildMarketIntent(String url, String utmSource) {
        // An empty or null url skips building and returns null.
        Intent i = null;
        if (!TextUtils.isEmpty(url)) {
            // Play links are kept as given; a referrer is appended only when utmSource is not
            // empty.
            if (url.startsWith("https://play.google.com") || url.startsWith("market://details?id=")) {
                if (!TextUtils.isEmpty(utmSource)) {
                    url += "&referrer=utm_source%3D" + utmSource;
                }
            } else if (url.matches("[a-z][a-z0-9A-Z_]*(\\.[a-z0-9A-Z_]+)+")) {
                url = "market://" + "details?id=" + url
                        + (TextUtils.isEmpty(utmSource) ? "" : "&referrer=utm_source%3D" + utmSource);
            } else {
                // Anything else, such as "MyApp" or a non-Play URL, gives null, which callers use
                // to choose a fallback.
                return null;
            }
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Restricts the intent to the Play Store app; if it is not installed, startActivity
            // throws ActivityNotFoundException.
            i.setPackage("com.android.vending");
            // Needed because callers may start this from a non-Activity context such as the
            // application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    // Returns the first listed browser that is installed, or null
    private static String findInstalledBrowser(Context context) {
        // Array order is the priority, so the first installed entry wins.
        for (String packageName : browserPackages) {
            if (PackageUtils.hasPackage(context, packageName)) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * Try to open the intent url in the browser.
     *
     * @param ctx Context
     * @param intentUrl The url to open in the browser.
     *
     * @return true if the url can be open in a browser;
     *         false if not.
     */
    public static boolean openInBrowser(Context ctx, String intentUrl) {
        if (ctx == null || TextUtils.isEmpty(intentUrl)) {
            return false;
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Prefer the first known browser that is installed
            String browserPackageName = findInstalledBrowser(ctx);
            // With no listed browser installed the intent stays implicit and the system picks a
            // handler.
            if (!TextUtils.isEmpty(browserPackageName)) {
                i.setPackage(browserPackageName);
            }

            ctx.startActivity(i);
            return true;
        } catch (Exception e) {
            // Retry once without a browser package so the system picks a handler
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                return true;
            } catch (Exception ex) {
                // False only when both attempts threw.
                return false;
            }
        }
    }
}
