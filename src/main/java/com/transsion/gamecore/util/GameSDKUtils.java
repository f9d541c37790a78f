/*
 * Holds a shared logger tagged "GameSDK" plus small helpers: encryption under the "order_sdk_01"
 * label and a three-character MCC taken from the SIM operator.
 */
package com.transsion.gamecore.util;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.log.ObjectLogUtils;

public class GameSDKUtils {

    public static ObjectLogUtils logger;

    static {
        ObjectLogUtils.Builder builder = new ObjectLogUtils.Builder();
        builder.setTag("GameSDK");
        builder.setLogEnabled(true);
        builder.setDebugEnabled(false);
        logger = builder.build();
    }

    public static String encrypt(String content) {
        return CryptoUtils.encrypt("order_sdk_01", content);
    }

    public static String getMcc() {
        String operator = DeviceInfo.getSimOperator();
        // "62130" gives "621"; a null, empty or shorter operator gives "" rather than a partial
        // code.
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            operator = operator.substring(0, 3);
        } else {
            operator = "";
        }
        return operator;
    }
}
