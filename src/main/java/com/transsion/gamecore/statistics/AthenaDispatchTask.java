package com.transsion.gamecore.statistics;

/**
 * Runs sendEventInternal on the executor so handlers and account lookups stay off the main
 * thread.
 */
class AthenaDispatchTask implements Runnable {

    final AthenaHelper helper;
    final String eventName;
    final AthenaHelper.DataBuild dataBuild;

    AthenaDispatchTask(AthenaHelper helper, String eventName, AthenaHelper.DataBuild dataBuild) {
        this.helper = helper;
        this.eventName = eventName;
        this.dataBuild = dataBuild;
    }

    @Override
    public void run() {
         helper.sendEventInternal(eventName, dataBuild);
    }

}
