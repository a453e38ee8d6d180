/*
 * Detects how many SIM cards report an operator numeric and stores the count, the numbers and
 * timestamps in settings through SettingsHelper. System properties are read by reflection; when
 * ro.boot.hardware equals "qcom" both cards share one comma-separated property, otherwise each
 * card has its own property. saveSimInfo counts the cards, fetches the primary and secondary
 * values through the same branch logic, and always writes the default data slot under "ms". The
 * two getters read stored values back.
 */
package com.vivo.upgrade.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * SIM卡信息存储工具类
 *
 */

public final class SimInfoUtil {
    /**
     * simFlag ends as 0 when no card value is found, storing nothing but "ms", or as 1 or 2;
     * "sim_state" then records 1 or 2 for a single card depending on which slot has a value, and 3
     * for two cards.
     */
    public static void saveSimInfo(Context context) {
        int simFlag = 0;
        ContentResolver cr = context.getContentResolver();
        String qcomHardware = getSystemProperty("ro.boot.hardware");

        // A null hardware value, as from a failed read, takes the per-card property branch.
        if (qcomHardware == null || !qcomHardware.equals("qcom")) {
            String tempSimSn1 = getSystemProperty("gsm.sim.operator.numeric");
            String tempSimSn2 = getSystemProperty("gsm.sim.operator.numeric.2");
            if (tempSimSn1 != null || tempSimSn2 != null) {
                if (tempSimSn1 != null && tempSimSn2 != null) {
                    simFlag = 2;
                } else {
                    simFlag = 1;
                }
            }
        } else {
            String[] numerics = getOperatorNumerics();
            // e.g. "111,222" splits into two nonempty entries and gives 2; "111," splits into one
            // entry and gives 1 because String.split drops trailing empty strings; ",222" keeps an
            // empty first entry and also gives 1.
            if (numerics != null && numerics.length > 0) {
                if (numerics.length == 1) {
                    simFlag = 1;
                } else if (numerics.length == 2) {
                    String tempSimSn1 = numerics[0];
                    String tempSimSn2 = numerics[1];
                    if (tempSimSn1 != null && tempSimSn1.length() != 0 && tempSimSn2 != null && tempSimSn2.length() != 0) {
                        simFlag = 2;
                    } else {
                        simFlag = 1;
                    }
                } else {
                    // More than two entries still count as one card.
                    simFlag = 1;
                }
            }
        }

        // sim_state：1 主卡，2 副卡，3 双卡
        if (simFlag == 1) {
            String primarySimNum = getPrimarySimNumber();
            // With one card, the primary value is stored if present; otherwise the card is taken
            // to be in the second slot.
            if (primarySimNum != null) {
                SettingsHelper.putLong(cr, "st1", SystemClock.elapsedRealtime());
                SettingsHelper.putString(cr, "sn1", primarySimNum);
                SettingsHelper.putInt(cr, "sf", simFlag);
                SettingsHelper.putInt(cr, "sim_state", 1);
            } else {
                SettingsHelper.putLong(cr, "st2", SystemClock.elapsedRealtime());
                SettingsHelper.putString(cr, "sn2", getSecondarySimNumber());
                SettingsHelper.putInt(cr, "sf", simFlag);
                SettingsHelper.putInt(cr, "sim_state", 2);
            }
        } else if (simFlag == 2) {
            // elapsedRealtime counts from boot, so st1 and st2 can only be compared within one
            // boot.
            SettingsHelper.putLong(cr, "st1", SystemClock.elapsedRealtime());
            SettingsHelper.putString(cr, "sn1", getPrimarySimNumber());
            SettingsHelper.putLong(cr, "st2", SystemClock.elapsedRealtime());
            SettingsHelper.putString(cr, "sn2", getSecondarySimNumber());
            SettingsHelper.putInt(cr, "sf", simFlag);
            SettingsHelper.putInt(cr, "sim_state", 3);
        }
        SettingsHelper.putString(cr, "ms", getDataPhoneId());
    }

    /**
     * Calls SubscriptionManager.getDefaultDataSubId and getSlotId by reflection; if either is
     * missing or fails, the string "-99" is returned.
     */
    private static String getDataPhoneId() {
        int dataPhoneId = -99;
        try {
            Class subManagerClass = Class.forName("android.telephony.SubscriptionManager");

            Method getDefualtDataSubId = subManagerClass.getMethod("getDefaultDataSubId");
            int subId = (int) getDefualtDataSubId.invoke(null);

            Method getSlotId = subManagerClass.getMethod("getSlotId", int.class);
            dataPhoneId = (int) getSlotId.invoke(null, subId);
        } catch (Exception e) {
            Log.e("VivoUpgrade.Device", "getDefaultDataPhoneId , " + e.toString());
        }
        return String.valueOf(dataPhoneId);
    }

    public static String getStringSetting(Context context, String key) {
        return SettingsHelper.getString(context.getContentResolver(), key);
    }

    public static long getLongSetting(Context context, String key) {
        return SettingsHelper.getLong(context.getContentResolver(), key);
    }

    /**
     * Returns null for an empty value as well as on any reflection failure, so callers only need
     * to test for null.
     */
    private static String getSystemProperty(String key) {
        String value = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null || value.length() == 0) {
            return null;
        } else {
            return value;
        }
    }

    private static String getSecondarySimNumber() {
        String number = null;

        String qcomHardware = getSystemProperty("ro.boot.hardware");

        if (qcomHardware == null || !qcomHardware.equals("qcom")) {
            number = getSystemProperty("gsm.sim.operator.numeric.2");
        } else {
            String[] numerics = getOperatorNumerics();
            if (numerics != null && numerics.length > 0) {
                String simSn2 = null;
                if (numerics.length == 1) {
                    simSn2 = numerics[0];
                } else if (numerics.length == 2) {
                    simSn2 = numerics[1];
                }

                if (simSn2 == null || simSn2.length() != 0) {
                    number = simSn2;
                }
            }
        }
        return number;
    }

    private static String getPrimarySimNumber() {
        String number = null;

        String qcomHardware = getSystemProperty("ro.boot.hardware");

        if (qcomHardware == null || !qcomHardware.equals("qcom")) {
            number = getSystemProperty("gsm.sim.operator.numeric");
        } else {
            String[] numerics = getOperatorNumerics();
            if (numerics != null && numerics.length > 0) {
                String simSn1 = numerics[0];

                if (simSn1 == null || simSn1.length() != 0) {
                    number = simSn1;
                }
            }
        }
        return number;
    }

    /**
     * Returns null when the property is unset, otherwise the comma-split parts, which may include
     * empty strings except at the end.
     */
    private static String[] getOperatorNumerics() {
        String value = getSystemProperty("gsm.sim.operator.numeric");
        if (value == null || value.length() <= 0) {
            return null;
        } else {
            return value.split(",");
        }
    }
}
