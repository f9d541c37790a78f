package com.transsion.gamead.statistics.track;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.statistics.AdResult;
import com.transsion.gamead.statistics.AdStatResult;

/**
 * Callbacks for ad lifecycle statistics. The fetch methods hand their outcome to the given
 * AdResult instead of returning it.
 */
public interface AdStatListener {
    void onShowStart(AdInfo adInfo);

    void onDownloadResult(AdInfo adInfo, AdResult<AdStatResult> listener);

    void onPageOpen(AdInfo adInfo, String err);

    void onLoadResult(AdInfo adInfo, boolean result);

    void onJumpStart(AdInfo adInfo);

    void fetchShow(AdInfo adInfo, AdResult<AdStatResult> listener);

    void onAppLaunch(AdInfo adInfo, String err);

    void onDownloadStart(AdInfo adInfo);

    void onJumpResult(AdInfo adInfo, AdResult<String> onResult);

    void onClick(AdInfo adInfo);
}
