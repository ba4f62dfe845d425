/*
 * Resolves device identifiers for request headers. The static OaidHelper callback fills oaidCache
 * once the identifier SDK answers, and getOaid copies that value into ConfigStore under
 * "x-app-oaid" until a non-empty one is stored. getImeiBySlot picks a TelephonyManager or
 * system-property lookup by API level. getImei falls back from IMEI to OAID to a new UUID, while
 * getImeiCached keeps one result, "" included, for the whole process. generateUuid also stores its
 * value as "x-app-uuid", which getDeviceId reads.
 */
package com.ml.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneIUtils {

    private static final String TAG = PhoneIUtils.class.getSimpleName();
    private static String imeiCache = null;
    /**
     * Null until the SDK callback runs or getOaid sets it to "".
     */
    private static String oaidCache;

    private static OaidHelper oaidHelper = new OaidHelper(new OaidHelper.IdsCallback() {
        @Override
        public void onIdsReady (String ids) {
            String oaid = null;
            // An empty answer makes a fresh UUID, which also overwrites "x-app-uuid", and uses it
            // as the OAID.
            if (ids == null || ids.length() == 0) {
                PhoneIUtils.oaidCache = PhoneIUtils.generateUuid();
                return;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(ids);
                    // optString yields "" when the OAID key is missing.
                    oaid = jsonObject.optString("OAID");
                } catch (JSONException e) {
                    oaidCache = "";
                    return;
                }
                PhoneIUtils.oaidCache = oaid;
            }
        }
    });

    public static void initMsaId (Context cxt) {
        if (oaidHelper == null) {
            return;
        }
        // Results arrive later through the static callback, so getOaid can return "" until then.
        oaidHelper.init(cxt);
        oaidHelper.isSupported();
    }

    /**
     * Returns the stored OAID once it is non-empty. Before that, it stores and returns the current
     * cache ("" if none), so a later call picks up a value that arrived in between.
     */
    public static String getOaid () {
        if (ConfigStore.getConfig("x-app-oaid", "").equals("")) {
            if (oaidCache == null) {
                oaidCache = "";
            }
            ConfigStore.putConfig("x-app-oaid", oaidCache);
            return oaidCache;
        }
        return ConfigStore.getConfig("x-app-oaid", "");
    }

    /**
     * Each call without a readable IMEI or OAID creates and stores a new UUID, so two such calls
     * return different values.
     */
    public static String getImei (Context context) {
        String imei;
        try {
            imei = getImeiBySlot(context, 0);
            if (imei == null || imei.length() == 0) {
                imei = getOaid();
                if (imei == null || imei.length() == 0) {
                    imei = generateUuid();
                }
            }
        } catch (SecurityException e) {
            imei = generateUuid();
            Log.e(TAG, e.getMessage());
        }
        return imei;
    }

    /**
     * The first result is kept even when it is "", so a failed lookup is not retried in this
     * process.
     */
    public static String getImeiCached (Context context) {
        if (imeiCache != null) {
            return imeiCache;
        }
        try {
            PhoneIUtils.imeiCache = getImeiBySlot(context, 0);
            if (PhoneIUtils.imeiCache == null || imeiCache.length() == 0) {
                PhoneIUtils.imeiCache = "";
            }
        } catch (SecurityException e) {
            PhoneIUtils.imeiCache = "";
            Log.e(TAG, e.getMessage());
        }
        return imeiCache;
    }

    /**
     * The stored "x-app-uuid" ("" while none has been made).
     */
    public static String getDeviceId () {
        return ConfigStore.getConfig("x-app-uuid", "");
    }

    public static String generateUuid () {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        ConfigStore.putConfig("x-app-uuid", uuid);
        return uuid;
    }

    /**
     * Below API 23 the slot is ignored; API 23 to 25 read system properties; API 26 and up ask
     * TelephonyManager for the slot.
     */
    public static String getImeiBySlot (Context ctx, int slotIndex) {
        String imei;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imei = getImeiLegacy(ctx);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            imei = getImeiFromSystemProperties(ctx, slotIndex);
        } else {
            imei = getImeiApi26(ctx, slotIndex);
        }
        return imei;
    }


    @SuppressWarnings("deprecation")
    public static String getImeiLegacy (Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) return telephonyManager.getDeviceId();
        return null;
    }

    /**
     * 获取IMEI码
     *
     * @return 返回特定标识码
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String getImeiApi26 (Context context, int slotIndex) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a missing permission, makes this return null instead of
            // reaching getImei's SecurityException handler.
            imei = tm.getImei(slotIndex);
            if (TextUtils.isEmpty(imei)) {
                Log.e(TAG, "Meid：" + tm.getMeid());
                // Falls back to the MEID when no IMEI is reported for the slot.
                imei = tm.getMeid();
            }
        } catch (Exception e) {
            return null;
        }
        return imei;
    }


    /**
     * 获取IMEI码
     *
     * @return 返回特定标识码
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static String getImeiFromSystemProperties (Context ctx, int slotIndex) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        Class systemProperties = null;
        try {
            systemProperties = Class.forName("android.os.SystemProperties");

            Method getProperty = systemProperties.getMethod("get", String.class, String.class);
            // The property may list several IMEIs separated by commas; "A,B" with slot 1 returns
            // "B".
            String gsm = (String) (getProperty.invoke(null, "ril.gsm.imei", ""));
            String meid = (String) (getProperty.invoke(null, "ril.cdma.meid", ""));
            if (!TextUtils.isEmpty(gsm)) {
                //the prio is gsm...
                String[] imeis = gsm.split(",");
                if (imeis != null && imeis.length > 0) {
                    // A single entry is returned for any slot; with several entries, a slot index
                    // at or past the count throws ArrayIndexOutOfBoundsException.
                    if (imeis.length > 1) {
                        return imeis[slotIndex];
                    }
                    return imeis[0];
                }
                return telephonyManager.getDeviceId(slotIndex);
            } else {
                // With no GSM property, asks TelephonyManager for the slot's device id.
                return telephonyManager.getDeviceId(slotIndex);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only when the reflective lookup fails.
        return "";
    }

}
