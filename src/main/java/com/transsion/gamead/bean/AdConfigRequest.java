/*
 * Field holder for the ad config request; AdConfigManager fills every field as a string from the
 * device, app and locale before encrypting it.
 */
package com.transsion.gamead.bean;

import androidx.annotation.Keep;

@Keep
public class AdConfigRequest {

    public String app_key;
    /**
     * 手机型号
     */
    public String model;
    /**
     * 手机品牌
     */
    public String brand;
    /**
     * App版本号
     */
    public String app_ver;
    /**
     * App包名
     */
    public String app_pkg;
    /**
     * Android版本号
     */
    public String android_ver;
    /**
     * 移动国家码
     */
    public String mcc;
    /**
     * 当前语言
     */
    public String lang;
}
