/*
 * Looks up the private preferences file game_sdk_security on every call; the platform returns one
 * instance per name, so all callers share one store.
 */
package com.transsion.game.datastore.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

/**
 * The SDK's private preferences (channel, sign upload, ad config, privacy switch, float images).
 * The context comes from CoreUtil, which the initializers set first.
 */
public class EncryptedSpUtil {

    private static final String SP_NAME = "game_sdk_security";

    public static SharedPreferences getSecuritySp() {
        return CoreUtil.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
