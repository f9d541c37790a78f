/*
 * BaseTracker with target preset to account; callers set action and result, then report.
 */
package com.transsion.gamecore.track;

public class AccountTracker extends BaseTracker {

    public AccountTracker() {
        setTarget("account");
    }
}
