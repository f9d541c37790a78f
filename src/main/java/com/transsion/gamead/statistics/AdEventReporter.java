/*
 * Turns ad lifecycle and ad-list request callbacks into "game_sdk_trigger" analytics events
 * through AthenaHelper. Each method starts from newEvent, adds an action_module and usually a
 * result_status, then sends. newEvent attaches the app key, element_type floatAd, and the ad's id,
 * type and download url. The class holds no state; every callback builds and sends one event.
 */
package com.transsion.gamead.statistics;

import android.text.TextUtils;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.statistics.track.AdListTracker;
import com.transsion.gamead.statistics.track.AdStatListener;
import com.transsion.gamecore.statistics.AthenaHelper;

public class AdEventReporter implements AdStatListener, AdListTracker {

    /**
     * A null adInfo sends only the app key and element_type; onRequest and onResult rely on this.
     */
    private static AthenaHelper.DataBuild newEvent(String eventName, AdInfo adInfo) {
        AthenaHelper.DataBuild action = AthenaHelper.sendEvent(eventName);
        action.withAppKey();
        action.putString("element_type", "floatAd");
        if (adInfo != null) {
            action.putString("element_id", adInfo.id);
            // The ad type is sent as a number, unlike the other ad fields.
            action.putInt("adtype", adInfo.adType);
            action.putString("url", adInfo.downUrl);
        }
        return action;
    }

    @Override
    public void onShowStart(AdInfo adInfo) {
        AthenaHelper.DataBuild event = newEvent("game_sdk_trigger", adInfo);
        event.putString("action_module", "show");
        event.putString("result_status", "start");
        event.send();
    }

    @Override
    public void onPageOpen(AdInfo ad, String status) {
        AthenaHelper.DataBuild builder = newEvent("game_sdk_trigger", ad);
        builder.putString("action_module", "render");
        builder.putString("result_status", status);
        builder.send();
    }

    @Override
    public void onJumpStart(AdInfo adInfo) {
        AthenaHelper.DataBuild event = newEvent("game_sdk_trigger", adInfo);
        event.putString("result_status", "start");
        event.putString("action_module", "open");
        event.send();
    }

    @Override
    public void onAppLaunch(AdInfo ad, String status) {
        AthenaHelper.DataBuild builder = newEvent("game_sdk_trigger", ad);
        builder.putString("action_module", "pullup");
        builder.putString("result_status", status);
        builder.send();
    }

    @Override
    public void onClick(AdInfo adInfo) {
        AthenaHelper.DataBuild event = newEvent("game_sdk_trigger", adInfo);
        event.putString("action_module", "clicked");
        // Clicks carry no result_status.
        event.send();
    }

    @Override
    public void onDownloadStart(AdInfo adInfo) {
        AthenaHelper.DataBuild event = newEvent("game_sdk_trigger", adInfo);
        event.putString("action_module", "load");
        event.putString("result_status", "start");
        event.send();
    }

    @Override
    public void onDownloadResult(AdInfo adInfo, AdResult<AdStatResult> result) {
        AthenaHelper.DataBuild dataBuild = newEvent("game_sdk_trigger", adInfo);
        dataBuild.putString("action_module", "load");
        // Unlike onShowResult, a non-empty message is attached as error on success as well.
        dataBuild.putString("result_status", result.success ? "success" : "fail");
        if (!TextUtils.isEmpty(result.message)) {
            dataBuild.putString("error", result.message);
        }
        dataBuild.send();
    }

    @Override
    public void onShowResult(AdInfo adInfo, AdResult<AdStatResult> result) {
        AthenaHelper.DataBuild dataBuild = newEvent("game_sdk_trigger", adInfo);
        // Unlike onDownloadResult, the error is attached only on failure.
        if (!result.success && !TextUtils.isEmpty(result.message)) {
            dataBuild.putString("error", result.message);
        }
        dataBuild.putString("action_module", "show");
        dataBuild.putString("result_status", result.success ? "success" : "fail");
        dataBuild.send();
    }

    @Override
    public void onJumpResult(AdInfo adInfo, AdResult<String> result) {
        AthenaHelper.DataBuild dataBuild = newEvent("game_sdk_trigger", adInfo);
        dataBuild.putString("action_module", "open");
        dataBuild.putString("result_status", result.success ? "success" : "fail");
        // The data string is sent as value only on success.
        if (result.success && !TextUtils.isEmpty(result.data)) {
            dataBuild.putString("value", result.data);
        }
        dataBuild.send();
    }

    @Override
    public void onClose(AdInfo ad, boolean userOperator) {
        AthenaHelper.DataBuild dataBuild = newEvent("game_sdk_trigger", ad);
        dataBuild.putString("action_module", "closed");
        dataBuild.send();
    }

    @Override
    public void onRequest(int offset, int limit) {
        AthenaHelper.DataBuild dataBuild = newEvent("game_sdk_trigger", null);
        dataBuild.putString("action_module", "request");
        dataBuild.putString("result_status", "start");
        // With no AdInfo, element_id and value carry the requested page and its size, e.g. page 1
        // of 100 sends element_id=1, value=100.
        dataBuild.putInt("element_id", offset);
        dataBuild.putInt("value", limit);
        dataBuild.send();
    }

    @Override
    public void onResult(AdResult<AdStatResult> result) {
        // Reuses action_module "request" from onRequest; result_status tells the start and end
        // apart.
        AthenaHelper.DataBuild dataBuild = newEvent("game_sdk_trigger", null);
        dataBuild.putString("action_module", "request");
        dataBuild.putString("result_status", result.success ? "success" : "fail");
        if (!TextUtils.isEmpty(result.message)) {
            dataBuild.putString("error", result.message);
        }
        if (result.data != null) {
            // The result's value string goes in value, the same key onRequest uses for the page
            // size.
            dataBuild.putString("value", result.data.value);
        }
        dataBuild.send();
    }
}
