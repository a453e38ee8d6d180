package com.bralerix.config;

/**
 * The server's reporting settings: the percentage of devices that report to Facebook.
 */
public class ReportConfig {
    public int rate;
}
