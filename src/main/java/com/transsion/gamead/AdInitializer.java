/*
 * Sets up the ad SDK once per process. init builds an instance from a Builder; the constructor
 * initializes GameCoreInitializer and then queues a background job on SingleThreadPoolUtil. That
 * job reads game_sdk_config.json from assets and picks the section that matches the product id.
 * From it the job parses the app key, ad network ids, push credentials and unit ids, starts push
 * and the third-party SDK, and sends an init event. It then waits for MobileAds to finish
 * initializing before requesting more ad cache and the remote ad config. get throws until init has
 * stored the instance, and the unit id fields stay null until the job has parsed them.
 */
package com.transsion.gamead;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.gamead.adconfig.AdConfigManager;
import com.transsion.gamead.statistics.AdEventReporter;
import com.transsion.gamead.statistics.track.GameAdEvent;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;
import com.transsion.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInitializer {
    /**
     * configure file configure platform app-id
     */
    private String appId;
    /**
     * configure file configure platform app-key
     */
    private String appKey;

    public final Application application;
    public final boolean debugMode;
    public final Executor executor;
    public final Handler handler;

    /**
     * Fixed at construction; AdHelper checks it before it runs the app-open and native preload
     * tasks.
     */
    public final boolean adEnabled;

    /**
     * Filled on the background thread by parseUnitIds. They stay null before that, after a parse
     * error, or when the ad source is neither 2 nor 3.
     */
    public String bannerUnitId;
    public String interstitialUnitId;
    public String rewardUnitId;
    public String nativeUnitId;
    public String appOpenUnitId;
    /**
     * A mutable switch, set through AdHelper.enableAppOpen; it defaults to true.
     */
    public boolean appOpenEnabled = true;

    /**
     * Volatile so that get, called from other threads, sees the instance published by init.
     */
    private static volatile AdInitializer instance;

    /**
     * Throws "init first" instead of creating an instance, because construction needs a Builder.
     */
    public static AdInitializer get() {
        AdInitializer result = instance;
        if (null == result) {
            throw new NullPointerException("init first");
        }
        return result;
    }

    /**
     * Reads the key kept by GameCoreInitializer; the private appKey field of this class holds the
     * key for ad source 3 instead.
     */
    public String getAppKey() {
        return GameCoreInitializer.get().appKey;
    }

    public static void init(Builder builder) {
        // Fast path without the lock; the same check is repeated under the class lock below.
        if (null != instance) {
            return;
        }

        // CoreUtil must be ready before build, because the constructor's background job reads
        // assets through CoreUtil.getContext.
        CoreUtil.init(builder.application);

        AdInitializer result = builder.build();
        synchronized (AdInitializer.class) {
            if (null != instance) {
                return;
            }
            instance = result;
            AthenaHelper.addDefaultHandler(new AdVersionHandler(instance.application));
            // Tracker setup runs on the executor, so init returns without waiting for it.
            result.executor.execute(new Runnable() {
                @Override
                public void run() {
                    TrackerHelper.addObserver(new AdEventReporter());
                    TrackerHelper.getTracker(TrackerAccount.class);
                }
            });
        }
    }

    /**
     * parse the game_sdk_config.json to get app-id
     */
    void parseAppConfig(JSONObject config) throws JSONException {
        // getString throws JSONException when "appkey" is absent. That ends the job's parsing
        // early; the error is caught and printed in the constructor's job.
        GameCoreInitializer.get().appKey = config.getString("appkey");

        // Source 2 reads only an app id. Source 3 reads both an id and a key. Any other source
        // leaves appId null, so initThirdPartySdk returns at once.
        if(AdConfigManager.getAdSource() == 2) {
            appId = config.getString("google_app_id");
        }
        else if(AdConfigManager.getAdSource() == 3) {
            appId = config.getString("TopOn_app_id");
            appKey = config.getString("TopOn_app_key");
        }

        // Once tpush_appid is present, tpush_appkey must be present too, or getString throws.
        if(config.has("tpush_appid")) {
            GameCoreInitializer.get().pushAppId = config.getString("tpush_appid");
            GameCoreInitializer.get().pushAppKey = config.getString("tpush_appkey");
        }
    }

    /**
     * parse the game_sdk_config.json to get unit-ids
     */
    void parseUnitIds(JSONObject config) throws JSONException {
        // The same ad source switch selects unprefixed or prefixed keys. A missing key throws
        // partway through, and ids assigned before it keep their new values.
        if(AdConfigManager.getAdSource() == 2) {
            bannerUnitId = config.getString("BannerUnitId");
            interstitialUnitId = config.getString("InterstitialUnitId");
            rewardUnitId = config.getString("RewardUnitId");
            nativeUnitId = config.getString("NativeUnitId");
            appOpenUnitId = config.getString("AppOpenUnitId");
        }
        else if(AdConfigManager.getAdSource() == 3) {
            bannerUnitId = config.getString("TopOn_BannerUnitId");
            interstitialUnitId = config.getString("TopOn_InterstitialUnitId");
            rewardUnitId = config.getString("TopOn_RewardUnitId");
            nativeUnitId = config.getString("TopOn_NativeUnitId");
            appOpenUnitId = config.getString("TopOn_AppOpenUnitId");
        }
    }

    /**
     * Falls back to AsyncTask.THREAD_POOL_EXECUTOR and a main-looper Handler when the builder
     * gives none.
     */
    private AdInitializer(final Builder builder) {
        this.application = builder.application;
        Executor executor = builder.executor;
        this.executor = executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : executor;
        this.adEnabled = builder.adEnabled;
        Handler handler = builder.handler;
        this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;

        boolean test = builder.testMode;
        this.debugMode = test;

        // GameCoreInitializer is set up before the job is queued, because the job reads its
        // productId, channel and push fields. The builder's environment becomes that product id.
        GameCoreInitializer.Builder gameCoreBuilder = new GameCoreInitializer.Builder(application);
        gameCoreBuilder.setDebug(test);
        gameCoreBuilder.setExecutor(this.executor);
        gameCoreBuilder.setProductId(builder.environment);
        gameCoreBuilder.setHandler(this.handler);
        GameCoreInitializer.init(gameCoreBuilder);

        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = CoreUtil.getContext().getAssets().open(
                            "game_sdk_config.json");
                    // The buffer is sized by available() and filled with one read; the bytes are
                    // decoded with the platform default charset.
                    int size = inputStream.available();
                    byte[] data = new byte[size];
                    inputStream.read(data);
                    inputStream.close();
                    String json = new String(data);
                    // Maps the environment to a top-level JSON key: "release" reads the "online"
                    // object, while "test" reads the "test" object as is.
                    String mode = GameCoreInitializer.get().productId;
                    if ("release".equals(mode)) {
                        mode = "online";
                    }
                    JSONObject root = new JSONObject(json);
                    JSONObject testModeConfig = root.getJSONObject(mode);
                    parseAppConfig(testModeConfig);
                    // Push starts once parseAppConfig has read both values, and only when both are set.
                    if (!TextUtils.isEmpty(GameCoreInitializer.get().pushAppId) && !TextUtils.isEmpty(GameCoreInitializer.get().pushAppKey)) {
                        PushManager.getInstance().init(application.getBaseContext(),
                                GameCoreInitializer.get().pushAppId,
                                GameCoreInitializer.get().pushAppKey,
                                !GameCoreInitializer.get().productId.equals("release"));
                        PushManager.getInstance().registerReceiver(application, new PushReceiver());
                    }
                    // Only the online section carries a channel array. Each entry named "aha" is
                    // remembered. An entry that matches GameCoreInitializer's channel is parsed
                    // and ends the loop. Otherwise, while bannerUnitId is empty and an "aha" entry
                    // has been seen, that entry is parsed. For example, with entries [aha, x,
                    // mine] and channel "mine", index 0 fills ids from aha, and index 2 then
                    // overwrites them from mine.
                    if ("online".equals(mode)) {
                        JSONArray channelConfigs = testModeConfig.getJSONArray("channel");
                        JSONObject configAha = null;
                        for (int i = 0; i < channelConfigs.length(); i++) {
                            JSONObject config = channelConfigs.getJSONObject(i);
                            if (config.getString("name").equals("aha")) {
                                configAha = config;
                            }
                            if (config.getString("name").equals(GameCoreInitializer.get().channel)) {
                                parseUnitIds(config);
                                break;
                            }
                            if (TextUtils.isEmpty(bannerUnitId) && configAha != null) {
                                parseUnitIds(configAha);
                            }
                        }
                        // Logs when neither a matching channel nor the fallback entry supplied a
                        // banner id.
                        if (TextUtils.isEmpty(bannerUnitId)) {
                            Log.e("GameCore", "can not find channel data!!");
                        }
                    } else {
                        // Non-online sections hold the unit ids directly.
                        parseUnitIds(testModeConfig);
                    }

                    GameSDKUtils.logger.c("AppKey is " + GameCoreInitializer.get().appKey);
                    GameSDKUtils.logger.c("MCC MNC is " + DeviceParams.mcc(null, null, null));
                    GameSDKUtils.logger.c("Test mode is " + GameCoreInitializer.get().productId);
                    GameSDKUtils.logger.c("Gaid is " + DeviceInfo.getGAId());
                    // Logs an error whenever the product id is not "release".
                    if (!"release".equals(GameCoreInitializer.get().productId)) {
                        Log.e("GameSDK", "The app [" + CoreUtil.getContext().getPackageName() + "] use error mode(should be 'release' mode): " + GameCoreInitializer.get().productId);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after parsing because it needs appId, which parseAppConfig sets.
                initThirdPartySdk();
                GameSDKUtils.logger.c("AdInitializer begin");
                GameAdEvent requestEvent = new GameAdEvent();
                requestEvent.markInit();
                requestEvent.send();
                ChannelHelper.getChannel(TrackerHelper.getTracker(TrackerChannel.class));
                // 等待 MobileAds 初始化完成
                CountDownLatch latch = new CountDownLatch(1);
                // The latch blocks this worker thread until MobileAds reports completion; an
                // interrupt ends the wait early and the job carries on.
                MobileAds.initialize(CoreUtil.getContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The ad cache request and the remote ad config fetch start only after MobileAds
                // is ready or the wait was interrupted.
                com.transsion.gamead.impl.floatad.AdCache.getInstance().tryRequestMore();
                AdConfigManager.getAdConfig(new GameAdEvent());
                GameSDKUtils.logger.c("AdInitializer end");
            }
        });
    }

    /**
     * Returns when no app id was parsed. Only ad source 3 initializes ATSDK, and its network
     * logging follows debugMode.
     */
    public void initThirdPartySdk() {
        if (TextUtils.isEmpty(this.appId)) {
            return;
        }

        if(AdConfigManager.getAdSource() == 3) {
            ATSDK.setNetworkLogDebug(debugMode);
            ATSDK.integrationChecking(CoreUtil.getContext());
            ATSDK.init(CoreUtil.getContext(), appId, appKey);
        }
    }

    /**
     * Collects the options that the AdInitializer constructor reads. Call order matters between
     * setTestMode and setEnvironment.
     */
    public static class Builder {


        private final Application application;

        private String appId;

        /**
         * Becomes GameCoreInitializer's product id, which selects the JSON section and turns push
         * test mode on when it is not "release".
         */
        private String environment = "release";

        private Executor executor;

        private Handler handler;

        private boolean testMode;

        private boolean adEnabled = true;

        private List<String> channels;

        /**
         * Throws NullPointerException at once when application is null.
         */
        public Builder(Application application) {
            this.application = Objects.requireNonNull(application);
        }

        /**
         * Constructs directly, which starts GameCore setup and the background job, but does not
         * store the instance; only init makes it available to get.
         */
        public AdInitializer build() {
            return new AdInitializer(this);
        }

        /**
         * 广告开关, 默认 true
         */
        public Builder setAdEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
            return this;
        }

        /**
         * If the environment is already "test", testMode is forced to true even when false is
         * passed; otherwise the environment becomes "test" or "release". For example,
         * setEnvironment("test") followed by setTestMode(false) leaves testMode true.
         */
        public Builder setTestMode(boolean debugMode) {
            this.testMode = debugMode;

            if ("test".equals(this.environment)) {
                this.testMode = true;
            } else {
                this.environment = debugMode ? "test" : "release";
            }

            return this;
        }

        /**
         * default is "release"
         * @param environment 平台环境
         */
        public Builder setEnvironment(String environment) {
            // Overwrites the environment without touching testMode, so setTestMode(true) followed
            // by setEnvironment("release") gives debug mode with the release section.
            this.environment = environment;
            return this;
        }
    }
}
