/*
 * Holds the core SDK configuration as a process-wide singleton. A caller fills a Builder and
 * passes it to init, which publishes the first instance and then, on a single-thread pool, waits
 * for the GSLB SDK before setting up data storage, the device id lookup, trackers, the channel and
 * signature upload. get and getApp throw until init has published an instance. initChannelData
 * reads that instance to pick the channel and pass it to analytics.
 */
package com.transsion.gamecore;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.analytics.AthenaAnalytics;
import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.util.MD5Utils;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.apihelper.SignUploadHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.GameCoreStatTracker;
import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;
import com.transsion.gslb.GslbSdk;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class GameCoreInitializer {
    public final Application app;
    public final Executor executor;
    public final Handler handler;
    public final boolean debug;
    public final String productId;
    /**
     * volatile so a thread calling get sees the instance fully constructed once it is published.
     */
    private static volatile GameCoreInitializer instance;

    @NonNull
    public static GameCoreInitializer get() {
        // Reads the volatile field once, so the null check and the return see the same value.
        GameCoreInitializer current = instance;
        if (current == null) {
            throw new NullPointerException("not init");
        }
        return current;
    }

    public static Application getApp() {
        return get().app;
    }

    public static void init(GameCoreInitializer.Builder builder) {
        // init CoreUtil
        CoreUtil.init(builder.app);
        NetStateSync.init();
        if (instance != null) {
            return;
        }
        // Built outside the lock: racing callers may each build one, but only the first to enter
        // the synchronized block publishes it, and the others return.
        GameCoreInitializer instance = builder.build();
        GameSDKUtils.logger.config().setDebug(instance.debug);
        GameSDKUtils.logger.log("GameCoreInitializer");
        synchronized (GameCoreInitializer.class) {
            if (GameCoreInitializer.instance != null) {
                return;
            }
            GameCoreInitializer.instance = instance;
        }
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                GameSDKUtils.logger.log("GameCoreInitializer begin");
                // Either listener callback releases the latch; after at most 30 seconds the task
                // continues anyway, while an interrupt is rethrown and ends the task.
                final CountDownLatch latch = new CountDownLatch(1);
                GslbSdk.init(instance.app, gslbHosts, new GslbSdk.InitListener() {
                    @Override
                    public void onComplete() {
                        latch.countDown();
                    }

                    @Override
                    public void onResult(Map<String, String> map) {
                        latch.countDown();
                    }
                });
                try {
                    latch.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                DataInitializer.init(new DataInitializer.Builder(instance.app));
                DeviceInfo.getGAIdInThread();
                TrackerHelper.addObserver(new GameCoreStatTracker());
                // The channel is synced into ChannelHelper before initChannelData reads it back.
                ChannelHelper.syncChannel(TrackerHelper.getTracker(TrackerChannel.class));
                initChannelData();
                SignUploadHelper.getUploadSign();
                String clientReqPkgMd5 = "05ef18194e7ba2e26e20b21238aea1be";
                Context context = instance.app;
                // When the MD5 of the package name differs from the fixed digest, the package name
                // is written to a content provider and an init/startAHA result is reported.
                if (!clientReqPkgMd5.equals(MD5Utils.md5(context.getPackageName()))) {
                    Uri uri = Uri.parse("content://com.statistics.tg.GameInfoProvider");
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("packageName", context.getPackageName());
                    values.put("digest", "digest");
                    String result = "fail";
                    try {
                        // If update throws, for example when no such provider exists, the result
                        // stays "fail" and the report is still sent.
                        resolver.update(uri, values, null, null);
                        result = "success";
                    } catch (Exception e) {
                        // result stays "fail"
                    }
                    BaseTracker baseTracker = new BaseTracker();
                    baseTracker.setTarget("init");
                    baseTracker.setAction("startAHA");
                    baseTracker.setResult(result);
                    baseTracker.report();
                }
                GameSDKUtils.logger.log("GameCoreInitializer end");
            }
        });
    }

    /**
     * Reads the static instance directly, so init must have published it first or this throws
     * NullPointerException.
     */
    public static void initChannelData() {
        //store default channel
        String channelIn = ChannelHelper.getChannel();
        // With no stored channel, the manifest meta-data "game_channel" is used: an absent key
        // sets null, and a missing meta-data bundle throws, is caught and leaves the earlier
        // value, "aha" by default.
        if (TextUtils.isEmpty(channelIn)) {
            try {
                ApplicationInfo applicationInfo = instance.app.getPackageManager().getApplicationInfo(instance.app.getPackageName(), PackageManager.GET_META_DATA);
                instance.channel = applicationInfo.metaData.getString("game_channel");
                GameSDKUtils.logger.log("default channel is " + instance.channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            instance.channel = channelIn;
        }
        // set athena channel
        AthenaAnalytics.setAccount((short) 0, instance.channel);
    }

    static String[] gslbHosts = new String[]{"gslb.example"};

    /**
     * Default channel until initChannelData replaces it.
     */
    public String channel = "aha";
    public String pushAppId = "";
    public String pushAppKey = "";
    public String productId() {
        return productId;
    }

    private GameCoreInitializer(GameCoreInitializer.Builder builder) {
        this.app = builder.app;
        // A null executor falls back to AsyncTask.THREAD_POOL_EXECUTOR and a null handler to a new
        // main-looper Handler.
        this.executor = builder.executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : builder.executor;
        this.handler = builder.handler == null ? new Handler(Looper.getMainLooper()) : builder.handler;
        this.debug = builder.debug;
        this.productId = builder.productId;
    }

    /**
     * Not set by the constructor; BaseEvent reads this public field through get() and caches it
     * once non-empty.
     */
    public String appKey;

    public static class Builder {
        private final Application app;
        private Executor executor;
        private Handler handler;
        private boolean debug;
        private String name;
        public String productId;

        public Builder(Application app) {
            // An Application is required; a null one fails here rather than later in init.
            if (app == null) {
                throw new NullPointerException();
            }
            this.app = app;
        }

        public GameCoreInitializer build() {
            return new GameCoreInitializer(this);
        }

        public GameCoreInitializer.Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public GameCoreInitializer.Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public GameCoreInitializer.Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public GameCoreInitializer.Builder setHandler(Handler handler) {
            // Only null or a main-looper handler is accepted; null means build creates a
            // main-looper handler.
            if (handler != null && handler.getLooper() != Looper.getMainLooper()) {
                throw new IllegalArgumentException("handler looper not main looper");
            }
            this.handler = handler;
            return this;
        }
    }
}
