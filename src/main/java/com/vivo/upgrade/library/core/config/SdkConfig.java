package com.vivo.upgrade.library.core.config;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The SDK's context, its HTTP client and the address of the upgrade server. The address is the
 * setting "server_url" of the preferences "vivo_upgrade_prefs", by default the vendor's server.
 */
public final class SdkConfig {
    public static final String PREFS = "vivo_upgrade_prefs";
    public static final String PREF_SERVER_URL = "server_url";
    private static final String DEFAULT_SERVER_URL = "https://upgrade.vendor-site.example/";
    private static final SdkConfig INSTANCE = new SdkConfig();

    private Context context;
    private final OkHttpClient httpClient = new OkHttpClient();

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Ends with "/".
     */
    public String getServerUrl() {
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(PREF_SERVER_URL, DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url : url + "/";
    }
}
