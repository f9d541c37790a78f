/*
 * Builds an analytics event for one ad lifecycle step on top of the shared base parameters, adding
 * the ad source name. Callers chain one mark method and then send; each mark overwrites "action"
 * and either sets or clears "result".
 */
package com.transsion.gamead.statistics.track;

import com.transsion.gamead.adconfig.AdConfigManager;

public class AdEvent extends BaseEvent{
    public AdEvent() {
        super();
        params.putString("source", AdConfigManager.getAdSourceName());
    }

    /**
     * Stores the outcome as 1 or 0, so markLoad(false) yields action=load, result=0.
     */
    public AdEvent markLoad(boolean result){
        params.putString("action", "load");
        params.putInt("result", result ? 1 : 0);
        return this;
    }


    public AdEvent markShow(boolean result){
        params.putString("action", "show");
        params.putInt("result", result ? 1 : 0);
        return this;
    }
    public AdEvent markClose(){
        params.putString("action", "close");
        // Actions without an outcome drop "result" so a reused event never carries a stale value
        // from markLoad or markShow.
        params.remove("result");
        return this;
    }

    public AdEvent markGetReward(){
        params.putString("action", "getReward");
        params.remove("result");
        return this;
    }

    public AdEvent markUserShow(){
        params.putString("action", "userShow");
        params.remove("result");
        return this;
    }

    public AdEvent markClick(){
        params.putString("action", "click");
        params.remove("result");
        return this;
    }



}
