package com.transsion.gamead.statistics.track;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.statistics.AdResult;
import com.transsion.gamead.statistics.AdStatResult;

/**
 * Callbacks for ad lifecycle statistics. The fetch methods hand their outcome to the given
 * AdResult instead of returning it.
 */
public interface AdStatListener {
    void onLoad(AdInfo adInfo);

    void fetchLoad(AdInfo adInfo, AdResult<AdStatResult> listener);

    void onLoadFailed(AdInfo adInfo, String err);

    void onLoadResult(AdInfo adInfo, boolean result);

    void onShow(AdInfo adInfo);

    void fetchShow(AdInfo adInfo, AdResult<AdStatResult> listener);

    void onShowFailed(AdInfo adInfo, String err);

    void onClose(AdInfo adInfo);

    void fetchClose(AdInfo adInfo, AdResult<String> onResult);

    void onClick(AdInfo adInfo);
}
