/*
 * Reply to a float-ad list request; list may hold fewer entries than total.
 */
package com.transsion.gamead.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FloatAdInfoResponse {
    /**
     * 1 means float ads are on.
     */
    public int status;
    public int total;
    public List<AdInfo> list;
}
