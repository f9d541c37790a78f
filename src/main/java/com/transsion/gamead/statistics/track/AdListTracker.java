/*
 * onRequest gets the page asked for; onResult gets the outcome, whose data carries an
 * AdStatResult.
 */
package com.transsion.gamead.statistics.track;

import com.transsion.gamead.statistics.AdResult;
import com.transsion.gamead.statistics.AdStatResult;

/**
 * Callbacks for the float-ad list requests.
 */
public interface AdListTracker {
    void onRequest(int offset, int limit);

    void onResult(AdResult<AdStatResult> result);
}
