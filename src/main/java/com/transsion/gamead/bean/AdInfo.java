/*
 * Ad description read from JSON by Gson, with pkg taken from the "packageName" key; FloatView
 * picks its badge icon and text from adType.
 */
package com.transsion.gamead.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.File;

@Keep
public class AdInfo {
    public String id;//广告ID
    public int adType;//广告跳转类型
    public int screen = 2;
    public String downUrl;
    public String downUrlBackup;//备用链接
    public String imageUrl;//广告图片URL
    @SerializedName("packageName")
    public String pkg;
    public boolean expired = false;
    public boolean showed = false;
    /**
     * Gson and Java serialization skip transient fields, so cached and imageFile exist only at
     * runtime.
     */
    public transient boolean cached = false;
    public transient File imageFile;

    /**
     * Copies only id, both download URLs, imageUrl and pkg; adType, screen, expired, showed,
     * cached and imageFile keep their current values.
     */
    public void clone(AdInfo adInfo) {
        id = adInfo.id;
        downUrl = adInfo.downUrl;
        downUrlBackup = adInfo.downUrlBackup;
        imageUrl = adInfo.imageUrl;
        pkg = adInfo.pkg;
    }

    @Override
    public String toString() {
        return "AdInfo{" +
                "id='" + id + '\'' +
                ", adType='" + adType + '\'' +
                ", screen='" + screen + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", downUrlBackup='" + downUrlBackup + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", pkg='" + pkg + '\'' +
                ", expired=" + expired +
                ", showed=" + showed +
                ", cached=" + cached +
                ", imageFile=" + imageFile +
                '}';
    }
}
