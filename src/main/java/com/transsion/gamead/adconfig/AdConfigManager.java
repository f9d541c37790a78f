/*
 * Keeps the ad configuration in encrypted shared preferences and syncs it from the server.
 * getAdConfig returns the stored copy at once and starts requestAdConfig, which describes the
 * device and app, encrypts the request and sends it through Retrofit. The callback stores the
 * returned config and, when an event is given, also the ad source and privacy switch. The shared
 * syncState keeps requests from overlapping. A failed sync retries a limited number of times and
 * registers a network observer, which is unregistered again after a success.
 */
package com.transsion.gamead.adconfig;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.transsion.core.utils.AppUtil;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.apiservice.AdConfigApi;
import com.transsion.gamead.bean.AdConfigRequest;
import com.transsion.gamead.statistics.track.GameAdEvent;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("ApplySharedPref")
public class AdConfigManager {
    private static final String KEY_ADCONFIG = "sp.key.adconfig";
    private static final String AD_SOURCE = "ad_source";
    private static final String PRIVACY_SWITCH = "privacy_switch";
    private static final String PRIVACY = "privacy";
    private static final String REQUEST = "request";
    /**
     * Stored ad source codes read by getAdSource; ADMOB is also the default when nothing is
     * stored.
     */
    private static final int ADMOB = 2;
    private static final int TOPON = 3;
    /**
     * syncState values; 1, written as a literal in requestAdConfig, means a request is in flight.
     */
    private static final int IDLE = 0;
    private static final int FINISH = 2;
    /**
     * Guards only netStateObserver; the class monitor guards the stored config and the start of
     * a request.
     */
    private static final Object lock = "AdConfig";
    private static volatile Observer<Integer> netStateObserver;
    /**
     * Goes from IDLE to 1 when a request starts, then to FINISH or back to IDLE in onFinish.
     * Nothing here resets FINISH, so after one successful sync every later requestAdConfig call
     * returns at once.
     */
    private static volatile int syncState;
    /**
     * -1 means not yet read; getAdSource loads it once, so values stored later are not picked up.
     */
    private static int adSource = -1;
    /**
     * Filled from preferences by getAdConfig only while empty; a later sync writes preferences but
     * not this field.
     */
    private static String cachedAdConfig;
    /**
     * Counts finished attempts for the whole process and is never reset, so the chained retries in
     * onFinish stop for good after the fifth.
     */
    private static int syncRetryCount;

    /**
     * Synchronized on the class, so the isRequesting check and the switch to 1 cannot interleave
     * between threads; the network call is only enqueued, so the lock is not held while it runs.
     */
    static synchronized void requestAdConfig(GameAdEvent event) {
        if (isRequesting()) {
            return;
        }
        syncState = 1;
        GameCoreInitializer core = GameCoreInitializer.get();
        AdConfigRequest request = new AdConfigRequest();
        request.app_key = core.appKey;
        request.model = Build.MODEL;
        request.brand = Build.BRAND;
        request.app_ver = AppUtil.getVersionCode() + "";
        request.app_pkg = AppUtil.getPkgName();
        request.android_ver = Build.VERSION.SDK_INT + "";
        request.mcc = core.app.getResources().getConfiguration().mcc + "";
        request.lang = Locale.getDefault().getLanguage();
        // A null encrypt result resets the state to IDLE without sending anything or scheduling a
        // retry, so a later call can try again.
        GcmEncryptResult result = DataParse.requestFormat(request);
        if (result == null) {
            syncState = IDLE;
            return;
        }
        // The event is optional; with null, no tracking is sent and the ad source and privacy
        // switch in the reply are not stored.
        if (event != null) {
            event.markSourceRequest("start", "");
            event.send();
        }

        GameSDKUtils.logger.info("Begin sync adconfig from net");
        RetrofitHelper.create(AdConfigApi.class).getAdConfig(result.requestFormat)
                .enqueue(new EncryptCB<String>() {
                    // Set by onResult when decryption succeeds and read afterwards by onFinish to
                    // choose FINISH or IDLE.
                    private boolean success;

                    @Override
                    public void onError(int status, String code, String msg) {
                        super.onError(status, code, msg);
                        GameSdkUtils.trackEvent(PRIVACY, REQUEST, "fail", code);
                    }

                    @Override
                    public void onFinish(int status, boolean decryptResult) {
                        syncRetryCount++;
                        // Going back to IDLE before the retry below is what lets that retry pass
                        // the isRequesting check; on success, FINISH makes the same call return at
                        // once.
                        syncState = (success ? FINISH : IDLE);
                        if (success) {
                            unregisterObserver();
                            if (!decryptResult && event != null) {
                                event.markSourceRequest("data_error", "");
                                event.send();
                            }
                        } else {
                            // On failure the observer is registered so later network changes reach
                            // NetStateObserver.
                            registerObserver();
                            if (event != null) {
                                event.markSourceRequest("net_error", "");
                                event.send();
                            }
                        }
                        // Worked count: a failed first attempt raises the count from 0 to 1, and
                        // since 1 < 5 and the network state is not -1, a new request starts; after
                        // the fifth attempt the count is 5 and the chain ends.
                        if (syncRetryCount < 5 && NetStateSync.getNetState() != -1) {
                            requestAdConfig(event);
                        }
                        GameSDKUtils.logger.info("sync adconfig result is " + decryptResult);
                    }

                    @Override
                    public void onResult(boolean decryptResult, int statusCode, @Nullable String result) {
                        String adConfig = result;
                        GameSDKUtils.logger.info("sync adconfig successfully, new adconfig is " + adConfig);
                        if (decryptResult) {
                            success = true;
                        }
                        // The raw reply is stored even when event is null; only the JSON parsing
                        // below depends on event.
                        if (decryptResult && adConfig != null) {
                            // the class lock must not be held already on this thread
                            if (Thread.holdsLock(AdConfigManager.class)) {
                                throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
                            }
                            synchronized (AdConfigManager.class) {
                                EncryptedSpUtil.getSecuritySp().edit().putString(KEY_ADCONFIG, adConfig).commit();
                            }

                            if (event != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(adConfig);
                                    // This local shadows the static adSource field, so the reply
                                    // does not update that field.
                                    JSONObject adSource = jsonObject.getJSONObject("adSource");
                                    int useAdSource = adSource.getInt("useAdSource");
                                    // Any useAdSource other than TOPON is labeled admob.
                                    String adSourceName = useAdSource == TOPON ? "topon" : "admob";
                                    event.markSourceRequest("success", adSourceName);
                                    event.send();
                                    // The stored ad_source comes from sourceType, not from
                                    // useAdSource. A missing key throws and is logged, which skips
                                    // the writes after it even though the success event was
                                    // already sent.
                                    int privacySwitch = jsonObject.getInt("privacySwitch");
                                    int sourceType = jsonObject.getInt("sourceType");
                                    GameSdkUtils.trackEvent(PRIVACY, REQUEST, "success", String.valueOf(privacySwitch));
                                    SharedPreferences preferences = EncryptedSpUtil.getSecuritySp();
                                    preferences.edit().putInt(AD_SOURCE, sourceType).commit();
                                    preferences.edit().putInt(PRIVACY_SWITCH, privacySwitch).commit();
                                } catch (Exception e) {
                                    GameSDKUtils.logger.error("parse adconfig failed: " + e);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Creates the observer only when none is registered, so repeated failures add it once; the add
     * itself is posted to the core handler instead of running on the calling thread.
     */
    static void registerObserver() {
        synchronized (lock) {
            Observer<Integer> observer = netStateObserver;
            if (observer == null) {
                observer = netStateObserver = new NetStateObserver();
                GameCoreInitializer.get().handler.post(new AddObserverTask(observer));
            }
        }
    }


    /**
     * True while a request runs and also after a successful one, since FINISH is not IDLE.
     */
    static boolean isRequesting() {
        return syncState != IDLE;
    }

    /**
     * 获取广告源类型
     *
     * @return 2 - admob
     * 3 - topon
     */
    public static int getAdSource() {
        // Reads preferences only on the first call; with nothing stored it returns ADMOB and
        // caches that value.
        if (adSource == -1) {
            adSource = EncryptedSpUtil.getSecuritySp().getInt(AD_SOURCE, ADMOB);
        }
        return adSource;
    }

    /**
     * Reads the field without loading it, so it returns "not init" until getAdSource has run; a
     * stored value other than 2 or 3 also gives "not init".
     */
    public static String getAdSourceName() {
        if (adSource == ADMOB) {
            return "admob";
        } else if (adSource == TOPON) {
            return "topon";
        }
        return "not init";
    }

    /**
     * Returns the cached or stored config, possibly null, and starts a background sync. A value
     * synced later is returned by a later call only if the cache was still empty then.
     */
    public static String getAdConfig(GameAdEvent event) {
        // the class lock must not be held already on this thread
        if (Thread.holdsLock(AdConfigManager.class)) {
            throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
        }
        synchronized (AdConfigManager.class) {
            // 1. try to load from storage
            String adconfig;
            synchronized (AdConfigManager.class) {
                if (TextUtils.isEmpty(cachedAdConfig)) {
                    cachedAdConfig = EncryptedSpUtil.getSecuritySp().getString(KEY_ADCONFIG, null);
                }
                adconfig = cachedAdConfig;
            }

            // 2. request server to get newest
            requestAdConfig(event);
            GameSDKUtils.logger.info("Get adconfig from storage is " + adconfig);
            return adconfig;
        }
    }


    /**
     * Clears the field under the lock before posting the removal, so a following registerObserver
     * creates a fresh observer.
     */
    static void unregisterObserver() {
        synchronized (lock) {
            Observer<Integer> observer = netStateObserver;
            if (observer != null) {
                netStateObserver = null;
                GameCoreInitializer.get().handler.post(new RemoveObserverTask(observer));
            }
        }
    }

}
