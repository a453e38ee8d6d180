package com.bralerix.datacollect.base.config;

/**
 * The channel this build is published on; the backend knows the app by it.
 */
public class ChannelInfo {
    public static String channel = "KA_OPPO_SE";
}
