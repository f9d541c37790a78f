/*
 * Collects device, SIM, network and install details as static helpers, reading them through the
 * CoreUtil context or a passed Context. The Android ID, serial, IMEI and subscriber ID are passed
 * through EncoderUtil.EncoderByAlgorithm before being returned. Several lookups catch exceptions
 * and fall back to an empty string instead. Two values are cached in static fields, the encoded
 * Android ID and the OS version, and each is reused only once non-empty, so an empty result is
 * looked up again on the next call. The Wi-Fi and cell list helpers cap their output at ten
 * entries and sort by signal strength, strongest first.
 */
package com.transsion.analytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import analytics.sdk.core.model.CellRecord;
import athena.sdk.core.util.AthenaLogger;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.EncoderUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceUtils {
    /**
     * Holds the encoded Android ID after the first non-empty result; null or empty means the next
     * call queries Settings again.
     */
    private static String cachedAndroidId;
    /**
     * Starts empty so the first getOsVersion call does the reflective lookup; it stays empty, and
     * is retried, while neither property has a value.
     */
    private static String cachedOsVersion = "";

    /**
     * Returns the encoded ANDROID_ID, or "" when the setting is empty, is all whitespace, or any
     * exception occurs; surrounding whitespace is trimmed before encoding, e.g. " abc " is encoded
     * as "abc".
     */
    public static String getAndroidId() {
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }

        try {
            String androidId = Settings.Secure.getString(CoreUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                String result = "";
                String trimAndroidId = androidId.trim();
                if (!TextUtils.isEmpty(trimAndroidId)) {
                    result = EncoderUtil.EncoderByAlgorithm(trimAndroidId);
                }
                // An all-whitespace ID caches "", which the isEmpty check at the top still treats
                // as uncached.
                cachedAndroidId = result;
                return cachedAndroidId;
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Resolves the current process name in three tiers: Application.getProcessName on API 28+,
     * then ActivityThread.currentProcessName via reflection, then a pid match in ActivityManager's
     * running-process list; returns null when all three come up empty.
     */
    public static String getProcessName(Context context) {
        // P以上直接获取进程名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        String processName = "";
        try {
            // Any reflection failure, including a missing class or method, is caught as Throwable
            // so the pid scan below still runs.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = activityThreadClass.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            processName = (String) method.invoke(null);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        // 如果以上调用失败，则走常规途径，遍历正在运行的进程
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<android.app.ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
            if (processInfoList == null) return null;

            // Matches entries against the calling process's own pid; the first entry with that pid
            // wins.
            int pid = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the first three characters of the SIM operator string, e.g. "12345" gives "123";
     * shorter or empty input gives "".
     */
    public static String getSimMcc() {
        String simOperator = DeviceInfo.getSimOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            return simOperator.substring(0, 3);
        }


        return "";
    }

    /**
     * Returns everything after the first three characters of the SIM operator, e.g. "12345" gives
     * "45"; a three-character operator gives "", as does shorter or empty input.
     */
    public static String getSimMnc() {
        String simOperator = DeviceInfo.getSimOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            return simOperator.substring(3);
        }

        return "";
    }

    /***
     * 获取当前系统OS版本，优先获取透传版本，如果不存在则获取手机版本号
     */
    public static String getOsVersion() {
        // Reads ro.tranos.version first and ro.os_product.version only when the first is empty,
        // through SystemProperties.get(key, default) with "" as default; reflection errors are
        // swallowed and leave the cache unchanged.
        if (TextUtils.isEmpty(cachedOsVersion)) {
            try {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
                cachedOsVersion = (String) getMethod.invoke(null, "ro.tranos.version", "");
                if (TextUtils.isEmpty(cachedOsVersion)) {
                    cachedOsVersion = (String) getMethod.invoke(null, "ro.os_product.version", "");
                }
            } catch (Exception ignore) {
            }
        }

        return cachedOsVersion;
    }

    /**
     * Reads the serial through Build.getSerial on API 26+ or Build.SERIAL below it. It falls back
     * to the ro.serialno system property when that yields empty or "unknown", and returns the
     * encoded value, or "" if still empty.
     */
    public static String getSerialNumber() {
        String serialNumber = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Build.getSerial throws SecurityException without the needed permission; the
                // catch leaves serialNumber empty so the property fallback is tried.
                serialNumber = Build.getSerial();
            } catch (Exception ignore) {

            }
        } else {
            serialNumber = Build.SERIAL;
        }

        try {
            if (TextUtils.isEmpty(serialNumber) || "unknown".equals(serialNumber)) {
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);
                // get is static, so invoke ignores the class object passed as receiver.
                serialNumber = (String) getMethod.invoke(systemPropertiesClass, "ro.serialno");
            }
        } catch (Exception ignore) {
        }

        return !TextUtils.isEmpty(serialNumber) ? EncoderUtil.EncoderByAlgorithm(serialNumber) : "";
    }


    /**
     * Returns up to ten scan results, strongest first, or an empty list when Wi-Fi is off or the
     * scan list is null or empty.
     */
    @RequiresPermission
    public static List<ScanResult> getWifiList(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = new ArrayList<>();
        if (!wifiManager.isWifiEnabled()) {
            return wifiList;
        }
        List<ScanResult> tempWifiList = wifiManager.getScanResults();
        if (tempWifiList != null && tempWifiList.size() > 0) {
            // Sorts by level descending, e.g. levels -70, -40, -55 become -40, -55, -70; sorting
            // before the loop means the ten kept are the strongest.
            Collections.sort(tempWifiList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return rhs.level - lhs.level;
                }
            });
        } else {
            AthenaLogger.logger.log("getWifiList empty");
            return wifiList;
        }

        for (ScanResult scanResult : tempWifiList) {
            // Skips entries equal, by ScanResult.equals, to one already added, so duplicates do
            // not count toward the ten.
            if (!wifiList.contains(scanResult)) {
                wifiList.add(scanResult);
            }
            // limit the count of wifi node (no more than 10)
            if (wifiList.size() == 10) {
                break;
            }
        }

        return wifiList;
    }

    /**
     * Reads the IMEI for a SIM slot through reflective getImei(int), falls back to
     * getDeviceId(int) when that is empty, and returns the encoded value. Any failure, including a
     * missing method or denied permission, returns "".
     */
    public static String getImei(int slotId) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) CoreUtil.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Object result = telephonyManager.getClass().getMethod("getImei", int.class).invoke(telephonyManager, slotId);
            if (TextUtils.isEmpty((String) result)) {
                result = telephonyManager.getClass().getMethod("getDeviceId", int.class).invoke(telephonyManager, slotId);
            }

            return !TextUtils.isEmpty((String) result) ? EncoderUtil.EncoderByAlgorithm((String) result) : "";
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Works like getImei but reads the subscriber ID, with no fallback method.
     */
    public static String getSubscriberId(int slotId) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) CoreUtil.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            Object object = telephonyManager.getClass().getMethod("getSubscriberId", int.class).invoke(telephonyManager, slotId);
            return !TextUtils.isEmpty((String) object) ? EncoderUtil.EncoderByAlgorithm((String) object) : "";
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Builds up to ten distinct CellRecords from GSM, WCDMA and LTE cells, then sorts them by
     * asuLevel descending.
     */
    @RequiresPermission
    public static List<CellRecord> getCellInfoList(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String mcc = "", mnc = "";
        // The network operator supplies fallback MCC/MNC, split after the third character, e.g.
        // "12345" gives "123" and "45"; an empty operator leaves both "".
        String networkOperator = telephonyManager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)) {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        }
        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        List<CellRecord> cellRecords = new ArrayList<>();

        if (cellInfoList != null) {
            for (CellInfo cellInfo : cellInfoList) {
                CellRecord cellRecord = null;
                // Each supported type drops a cell whose id or area code is not positive or whose
                // ASU is 99: cid/lac for GSM and WCDMA, ci/tac for LTE.
                if (cellInfo instanceof CellInfoGsm) {
                    final CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentity = gsm.getCellIdentity();
                    int asuLevel = gsm.getCellSignalStrength().getAsuLevel();

                    // an ASU level of 99 means the signal is unknown
                    if (cellIdentity.getCid() <= 0 || cellIdentity.getLac() <= 0 || asuLevel == 99) {
                        cellRecord = null;
                    } else {
                        // Integer.MAX_VALUE is the platform's value for an unavailable field, so
                        // the cell's own MCC/MNC are used only when both are present; otherwise
                        // the operator-derived pair is used.
                        if (cellIdentity.getMcc() != Integer.MAX_VALUE && cellIdentity.getMnc() != Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(AthenaLogger.toDigits(cellIdentity.getMcc()), AthenaLogger.toDigits(cellIdentity.getMnc()), cellIdentity.getCid(),
                                    cellIdentity.getLac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(mcc, mnc, cellIdentity.getCid(), cellIdentity.getLac(),
                                    asuLevel, cellInfo.isRegistered());
                        }
                    }
                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma wcdmaIdentity = wcdma.getCellIdentity();
                    int asuLevel = wcdma.getCellSignalStrength().getAsuLevel();

                    if (wcdmaIdentity.getCid() <= 0 || wcdmaIdentity.getLac() <= 0 || asuLevel == 99) {
                        cellRecord = null;
                    } else {
                        if (wcdmaIdentity.getMcc() != Integer.MAX_VALUE && wcdmaIdentity.getMnc() != Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(AthenaLogger.toDigits(wcdmaIdentity.getMcc()), AthenaLogger.toDigits(wcdmaIdentity.getMnc()), wcdmaIdentity.getCid(),
                                    wcdmaIdentity.getLac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(mcc, mnc, wcdmaIdentity.getCid(), wcdmaIdentity.getLac(),
                                    asuLevel, cellInfo.isRegistered());
                        }
                    }
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                    int asuLevel = cellInfoLte.getCellSignalStrength().getAsuLevel();

                    if (cellIdentityLte.getCi() <= 0 || cellIdentityLte.getTac() <= 0 || asuLevel == 99) {
                        cellRecord = null;
                    } else {
                        if (cellIdentityLte.getMcc() != Integer.MAX_VALUE && cellIdentityLte.getMnc() != Integer.MAX_VALUE) {
                            cellRecord = new CellRecord(AthenaLogger.toDigits(cellIdentityLte.getMcc()), AthenaLogger.toDigits(cellIdentityLte.getMnc()), cellIdentityLte.getCi(),
                                    cellIdentityLte.getTac(), asuLevel, cellInfo.isRegistered());
                        } else {
                            cellRecord = new CellRecord(mcc, mnc, cellIdentityLte.getCi(), cellIdentityLte.getTac(),
                                    asuLevel, cellInfo.isRegistered());
                        }
                    }
                }


                // Duplicates are detected through CellRecord.equals; cells of any other type leave
                // cellRecord null and are skipped.
                if (cellRecord != null && !cellRecords.contains(cellRecord)) {
                    cellRecords.add(cellRecord);
                }

                // The cap applies in platform order before sorting, so the result is the first ten
                // valid cells, not the ten strongest.
                if (cellRecords.size() == 10)
                    break;

            }
        }

        // Orders by asuLevel descending, e.g. 31, 12, 20 become 31, 20, 12.
        Collections.sort(cellRecords, new Comparator<CellRecord>() {
            @Override
            public int compare(CellRecord lhs, CellRecord rhs) {
                return rhs.asuLevel - lhs.asuLevel;
            }
        });
        return cellRecords;
    }

    /**
     * Returns the installer package name for this app as the platform reports it, or "" if the
     * lookup throws.
     */
    public static String getInstallerPackage() {
        String installer = "";
        try {
            installer = CoreUtil.getContext().getPackageManager().getInstallerPackageName(AppUtil.getPkgName());
        } catch (Exception ignore) {

        }

        return installer;
    }
}
