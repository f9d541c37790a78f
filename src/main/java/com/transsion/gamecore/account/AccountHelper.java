/*
 * Builds the account info on the first call from the initializer's app key and the analytics app
 * VAID for the current context, then returns that same cached instance on every later call.
 */
package com.transsion.gamecore.account;

import com.transsion.core.CoreUtil;
import com.transsion.analytics.AthenaAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.AccountInfo;

public class AccountHelper {
    static AccountInfo accountInfo;

    public static AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
            accountInfo.appKey = GameCoreInitializer.get().appKey;
            accountInfo.uid = AthenaAnalytics.getAppVAID(CoreUtil.getContext());
        }
        return accountInfo;
    }
}
