/*
 * Reports whether the device has a connected active network by asking ConnectivityManager.
 * getActiveNetworkInfo2 does the lookup and returns null on a null context or any error, and
 * isNetworkAvailable treats that null as no network.
 */
package com.vivo.upgrade.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.upgrade.library.core.log.Logger;

/**
 * 网络状态相关工具类。
 *
 */

public final class NetworkUtil {
    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        int networkType;
        if (context == null) {
            networkType = -1;
        } else {
            NetworkInfo tNetworkInfo = getActiveNetworkInfo2(context);
            // 已连接时取网络类型
            if (tNetworkInfo != null && tNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                networkType = tNetworkInfo.getType();
            } else {
                // return no network
                networkType = -1;
            }
        }
        // Only the CONNECTED state yields a type, so a connecting or suspended network reports
        // false; the type value matters only in differing from -1.
        return networkType != -1;
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        NetworkInfo activeNetworkInfo = null;
        try {
            if (context != null) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                activeNetworkInfo = conn.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            Logger.error("getConnectionInfo error. " + e.getMessage());
        }
        return activeNetworkInfo;
    }
}
