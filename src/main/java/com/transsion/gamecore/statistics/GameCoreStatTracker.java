/*
 * Reports channel sync progress as game_sdk_trigger events through AthenaHelper and ignores the
 * MCC callbacks. Both channel events carry the app key and network name and mark the sync module
 * and channel element; only result_status differs, start at the beginning and success or fail at
 * the end.
 */
package com.transsion.gamecore.statistics;

import com.transsion.gamecore.track.GameCoreTracker;

public class GameCoreStatTracker implements GameCoreTracker {
    @Override
    public void onMccReady() {

    }

    @Override
    public void onMccResult(boolean status, String mcc) {

    }

    @Override
    public void onChannelStart(String channel) {
        AthenaHelper.DataBuild dataBuild = AthenaHelper.sendEvent("game_sdk_trigger");
        dataBuild.withAppKey();
        dataBuild.withExtraFlag();
        dataBuild.withNet();
        dataBuild.putString("action_module", "sync");
        dataBuild.putString("element_type", "channel");
        dataBuild.putString("result_status", "start");
        dataBuild.send();
    }

    @Override
    public void onChannelResult(boolean status, int syncCount) {
        AthenaHelper.DataBuild dataBuild = AthenaHelper.sendEvent("game_sdk_trigger");
        dataBuild.withAppKey();
        dataBuild.withExtraFlag();
        dataBuild.withNet();
        dataBuild.putString("action_module", "sync");
        dataBuild.putString("element_type", "channel");
        // Maps the boolean outcome to the success or fail status string.
        dataBuild.putString("result_status", status ? "success" : "fail");
        dataBuild.send();
    }
}
