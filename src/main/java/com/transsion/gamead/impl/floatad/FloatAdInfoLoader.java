/*
 * Requests a page of float ads from the ad API and turns the reply into one onLoaded call on the
 * AdCache callback. loadFloatAds encodes an AdListRequest with DataParse, enqueues it through
 * Retrofit and then tells the tracker that a request went out. FloatAdInfoCallback stores a usable
 * payload in onResult and reports HTTP errors to the tracker in onError. All delivery happens in
 * onFinish, which reads what onResult stored.
 */
package com.transsion.gamead.impl.floatad;

import android.util.Log;

import androidx.annotation.Nullable;

import com.transsion.gamead.apiservice.AdApiService;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.bean.AdListRequest;
import com.transsion.gamead.bean.FloatAdInfoResponse;
import com.transsion.gamead.statistics.AdResult;
import com.transsion.gamead.statistics.AdStatResult;
import com.transsion.gamead.statistics.track.AdListTracker;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Collections;
import java.util.List;

/**
 * 异步加载多条广告信息数据
 */
public class FloatAdInfoLoader implements AdCache.AdRequester {

    /**
     * This field only appears in the start log, because loadFloatAds builds the request with a
     * local key taken from GameCoreInitializer.
     */
    private final String appKey;
    private final AdListTracker tracker;

    public FloatAdInfoLoader(String appKey, AdListTracker tracker) {
        this.appKey = appKey;
        this.tracker = tracker;
    }

    @Override
    public void loadFloatAds(AdCache.LoadCallback callback, int offset, int limit) {
        GameSDKUtils.logger.info("Float: start request float ad info. " + " appKey = " + appKey + " , offset = " + offset + " , size = " + limit);
        String mcc = DeviceParams.mcc(null, null, null);
        String appKey = GameCoreInitializer.get().appKey;
        GcmEncryptResult result = DataParse.requestFormat(new AdListRequest(appKey, mcc, offset, limit));
        // The tracker is told after the call is enqueued, so onRequest is recorded even when the
        // call later fails.
        RetrofitHelper.create(AdApiService.class).requestFloatAdList(result.requestFormat).enqueue(new FloatAdInfoCallback(callback, limit, tracker));
        if (this.tracker != null) {
            this.tracker.onRequest(offset, limit);
        }
    }

    private static class FloatAdInfoCallback extends EncryptCB<FloatAdInfoResponse> {
        private final int size;
        private final AdCache.LoadCallback<AdInfo> listener;
        private final AdListTracker tracker;
        /**
         * Set only when onResult gets a successful status with a payload, and onFinish treats
         * false as a failed load.
         */
        private boolean hasResponse;
        private FloatAdInfoResponse response;

        private FloatAdInfoCallback(AdCache.LoadCallback<AdInfo> listener, int size, AdListTracker tracker) {
            this.listener = listener;
            this.tracker = tracker;
            this.size = size;
        }

        @Override
        public void onResult(boolean success, int statusCode, @Nullable FloatAdInfoResponse response) {
            // A failed status or a missing payload leaves hasResponse false. onFinish then reports
            // a failed load with a null list and total -1.
            if (!success || response == null) {
                return;
            }

            this.hasResponse = true;
            this.response = response;
            if (FloatAdView.debugLog) {
                Log.v("GameFloatAd", "successful()-> ad switch enable = " + (response.status == 1));
            }
        }

        /**
         * Reports the error to the tracker only and does not call the cache listener.
         */
        @Override
        public void onError(int httpCode, String error, String body) {
            if (this.tracker != null) {
                this.tracker.onResult(new AdResult<>(false, error, null));
            }
        }

        @Override
        public void onFinish(int encryptStatus, boolean success) {
            if (FloatAdView.debugLog) {
                Log.v("GameFloatAd", "end()-> status = " + encryptStatus);
            }
            // Any missing piece delivers a null status, a null list and total -1. The listener
            // must be an AdCache.AdRequestCallback, because it is cast to one here and below.
            if (!hasResponse || response == null || response.list == null) {
                ((AdCache.AdRequestCallback) listener).onLoaded(null, null, -1);
                return;
            }

            GameSDKUtils.logger.info("Float:  get float ad list. " + " status  = " + response.status + " , total = " + response.total + " , size = " + response.list.size());
            // A total of 0 with up to 100 items counts as unreported and is replaced by the list
            // size. Total 0 with 8 items becomes 8, while total 0 with 150 items stays 0.
            if (response.total == 0 && response.list.size() <= 100) {
                response.total = response.list.size();
            }
            int remoteStatus = response.status;
            boolean hasAd = remoteStatus == 1;
            // Ads are delivered only when status is 1 and the server does not claim ads while
            // sending none. For example, status 1 with total 5 and an empty list gives hasAd
            // false, so the cache receives an empty list with total -1.
            boolean isValid = !(response.total > 0 && response.list.size() == 0);
            hasAd &= isValid;
            List<AdInfo> list = response.list;
            // Counts the received items even when ads are disabled, so the tracker sees how many
            // arrived.
            int listSize = list == null ? 0 : list.size();
            if (hasAd) {
                ((AdCache.AdRequestCallback) listener).onLoaded(remoteStatus, list, response.total);
            } else {
                GameSDKUtils.logger.warn("Float: AD is disable");
                ((AdCache.AdRequestCallback) listener).onLoaded(remoteStatus, Collections.<AdInfo>emptyList(), -1);
            }
            if (this.tracker != null) {
                this.tracker.onResult(new AdResult<>(true, null, new AdStatResult(hasAd, listSize)));
            }
        }
    }
}
