/*
 * Stand-in for the vendor class com.xinmei.cpufeatures.CpuFeatures (a native, unpublished
 * library, not served). supported tells whether the vendor's native "cpufeatures" library could
 * be loaded on this device; without it the CPU-dependent features stay off.
 */
package com.xinmei.cpufeatures;

public class CpuFeatures {
    public static boolean supported;

    static {
        try {
            System.loadLibrary("cpufeatures");
            supported = true;
        } catch (Throwable e) {
            supported = false;
        }
    }
}
