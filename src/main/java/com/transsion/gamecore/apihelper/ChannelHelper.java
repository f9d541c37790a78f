/*
 * Keeps the game's distribution channel and syncs it with a server. syncChannel sends the app key
 * and the default channel, and stores any returned channel in encrypted shared preferences. On
 * failure it registers a net-state observer, and it retries directly while fewer than five
 * requests have finished and the network state isn't -1. syncState, set under the class lock, lets
 * only one request run at a time and blocks new ones after success. getChannel reads the in-memory
 * copy and loads it from storage while it is empty.
 */
package com.transsion.gamecore.apihelper;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.api.ChannelApi;
import com.transsion.gamecore.bean.ChannelSyncInfo;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

@SuppressLint("ApplySharedPref")
public class ChannelHelper {
    /**
     * Reloaded from "sp.key.channel" only while empty; syncChannel writes to storage, not to this
     * field.
     */
    private static String channel;
    /**
     * Counts the requests that have finished in this process and is never reset; once it reaches
     * 5, onFinish stops retrying directly.
     */
    private static int syncCount;
    // 0 = idle, 1 = syncing, 2 = synced
    private static volatile int syncState;
    /**
     * Swapped only inside addNetStateObserver and removeNetStateObserver, so at most one
     * ChannelObserver is held at a time.
     */
    private static volatile Observer<Integer> channelObserver;

    static void removeNetStateObserver() {
        synchronized ("ChannelHelper") {
            if (channelObserver != null) {
                // Take the instance before clearing the field, so the posted task removes that
                // same observer while a new one can be added at once.
                Observer<Integer> observer = channelObserver;
                channelObserver = null;
                GameCoreInitializer.get().handler.post(new RemoveNetStateObserverTask(observer));
            }
        }
    }

    static void addNetStateObserver() {
        synchronized ("ChannelHelper") {
            if (channelObserver == null) {
                channelObserver = new ChannelObserver();
                GameCoreInitializer.get().handler.post(new AddNetStateObserverTask(channelObserver));
            }
        }
    }

    /**
     * Also true while a request is running (state 1), so observers do not start a second one.
     */
    static boolean isSynced() {
        return syncState != 0;
    }

    /**
     * trackerChannel is not used here. Unlike getChannel(), this falls back to the initializer's
     * default channel when storage holds nothing. Throws IllegalStateException if the caller
     * already holds the class lock.
     */
    public static String getChannel(final TrackerChannel trackerChannel) {
        if (Thread.holdsLock(ChannelHelper.class)) {
            throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
        }
        synchronized (ChannelHelper.class) {
            String c = null;
            synchronized (ChannelHelper.class) {
                if (TextUtils.isEmpty(channel)) {
                    channel = EncryptedSpUtil.getSecuritySp().getString("sp.key.channel", null);
                }
                c = channel;
            }
            if (TextUtils.isEmpty(c)) {
                c = GameCoreInitializer.get().channel;
            } else {
                GameSDKUtils.logger.debug("Get Channel from storage is " + c);
            }
            return c;
        }
    }

    public static void syncChannel(final TrackerChannel trackerChannel) {
        synchronized (ChannelHelper.class) {
            // Check and set under the lock, so only one caller moves the state from 0 to 1; later
            // callers return at once.
            if (syncState != 0) {
                return;
            }
            syncState = 1;
        }
        GameCoreInitializer initializer = GameCoreInitializer.get();
        ChannelSyncInfo channelSyncInfo = new ChannelSyncInfo();
        channelSyncInfo.gameId = initializer.appKey;
        channelSyncInfo.platform = GameCoreInitializer.get().channel;
        final GcmEncryptResult result = DataParse.requestFormat(channelSyncInfo);
        // A formatting failure frees the state so a later call can try again; no tracker event is
        // sent and syncCount does not change.
        if (result == null) {
            syncState = 0;
            return;
        }

        if (trackerChannel != null) {
            trackerChannel.onChannelStart(channelSyncInfo.platform);
        }
        GameSDKUtils.logger.debug("Begin sync channel from net, default channel is " + channelSyncInfo.platform);
        // The String type argument is what EncryptCB reads by reflection to parse the response
        // data.
        RetrofitHelper.create(ChannelApi.class).syncChannel(result.requestFormat).enqueue(new EncryptCB<String>() {
            // Set only in onResult, which EncryptCB calls before onFinish on a 2xx response; it
            // stays false on HTTP errors and transport failures.
            private boolean success;

            @Override
            public void onResult(boolean ok, int status, @Nullable String result) {
                String channel = result;
                if (ok && channel != null) {
                    success = true;
                    // A reply such as "abc" with its surrounding quotes is stored as abc.
                    channel = channel.replace("\"", "");
                    if (Thread.holdsLock(ChannelHelper.class)) {
                        throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
                    }
                    // Commit synchronously under the class lock, so getChannel, which reads under
                    // the same lock, sees the stored value once it is written.
                    synchronized (ChannelHelper.class) {
                        EncryptedSpUtil.getSecuritySp()
                                .edit().putString("sp.key.channel", channel).commit();
                    }
                    GameSDKUtils.logger.debug("sync channel successfully, new channel is " + result);
                }
            }

            @Override
            public void onFinish(int state, boolean ok) {
                syncCount++;
                // State 2 makes every later syncChannel call return at once; state 0 lets the
                // retry below and the observer start a request again.
                syncState = success ? 2 : 0;
                if (success) {
                    removeNetStateObserver();
                } else {
                    addNetStateObserver();
                }
                if (trackerChannel != null) {
                    trackerChannel.onChannelResult(success, syncCount);
                }
                // Example: with the network up, failures one to four each start a new request.
                // After the fifth finish syncCount is 5 and no direct retry follows. After a
                // success the call returns at once because the state is 2.
                if (syncCount < 5) {
                    if (NetStateSync.getNetState() != -1) {
                        syncChannel(null);
                    }
                }
                GameSDKUtils.logger.debug("sync channel result is " + ok);
            }
        });
    }

    /**
     * Returns null or empty when nothing is stored; unlike the overload, no default channel is
     * used.
     */
    public static String getChannel() {
        String c;
        synchronized (ChannelHelper.class) {
            if (TextUtils.isEmpty(channel)) {
                channel = EncryptedSpUtil.getSecuritySp().getString("sp.key.channel", null);
            }
            c = channel;
        }
        return c;
    }

}
