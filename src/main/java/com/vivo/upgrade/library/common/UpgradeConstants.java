package com.vivo.upgrade.library.common;

/**
 * The region values (AppConfig.getRegion) of devices whose storage partition is open to the
 * installer, at home and abroad.
 */
public final class UpgradeConstants {
    public static final String DOMESTIC_OPEN = "domestic_open";
    public static final String EX_OPEN = "ex_open";

    private UpgradeConstants() {
    }
}
