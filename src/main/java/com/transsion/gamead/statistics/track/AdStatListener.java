/*
 * Defines the callbacks a statistics consumer receives over an ad's life: show, click, jump,
 * download, page open, app launch and close, each tied to the AdInfo. Outcomes come wrapped in
 * AdResult.
 */
package com.transsion.gamead.statistics.track;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.statistics.AdResult;
import com.transsion.gamead.statistics.AdStatResult;

/**
 * Callbacks for ad lifecycle statistics.
 */
public interface AdStatListener {
    void onShowStart(AdInfo adInfo);

    void onDownloadResult(AdInfo adInfo, AdResult<AdStatResult> result);

    void onPageOpen(AdInfo adInfo, String status);

    void onClose(AdInfo adInfo, boolean userOperator);

    void onJumpStart(AdInfo adInfo);

    void onShowResult(AdInfo adInfo, AdResult<AdStatResult> result);

    void onAppLaunch(AdInfo adInfo, String status);

    void onDownloadStart(AdInfo adInfo);

    void onJumpResult(AdInfo adInfo, AdResult<String> result);

    void onClick(AdInfo adInfo);
}
