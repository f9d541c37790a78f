/*
 * Collects analytics events through a builder and forwards each one to the tracker. A caller gets
 * a DataBuild from sendEvent, adds params and flag bits, and calls send; dispatchEvent then runs
 * sendEventInternal either inline or on the shared executor. sendEventInternal passes the builder
 * to each registered default handler under the read lock, appends the extra fields the flags ask
 * for, and hands the Bundle to GameAnalytics.tracker. The singleton is created lazily and its
 * constructor initializes AthenaAnalytics, so the first send or handler registration pays that
 * cost.
 */
package com.transsion.gamecore.statistics;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.transsion.analytics.AthenaAnalytics;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AthenaHelper {

    /**
     * Builder for one event. The flags bits tell sendEventInternal which extra fields to add and
     * whether to leave the main thread.
     */
    public static class DataBuild {
        private final String eventName;
        /**
         * Bit set read by dispatchEvent and sendEventInternal: 1 adds uid, 2 adds app_key, 4 adds
         * net and 16 adds uuid, while 57 (bits 1, 8, 16, 32) is the mask that decides leaving the
         * main thread.
         */
        private int flags;
        /**
         * The event payload; handlers and sendEventInternal write into it before it is tracked,
         * and a later put with the same key replaces the earlier value.
         */
        private final Bundle params = new Bundle();

        public DataBuild(String eventName) {
            this.eventName = eventName;
        }

        public void send() {
            AthenaHelper.dispatchEvent(getInstance(), eventName, this);
        }

        public DataBuild putInt(String key, int value) {
            params.putInt(key, value);
            return this;
        }

        public DataBuild putString(String key, String value) {
            params.putString(key, value);
            return this;
        }

        public DataBuild withAppKey() {
            flags |= 2;
            return this;
        }

        public DataBuild withNet() {
            flags |= 4;
            return this;
        }

        public DataBuild withExtraFlag() {
            flags |= 64;
            return this;
        }

    }

    private final ArraySet<EventDefaultHandler> handlers;
    private final ReentrantReadWriteLock.ReadLock readLock;
    private static volatile AthenaHelper instance;
    private final ReentrantReadWriteLock.WriteLock writeLock;

    private AthenaHelper() {
        ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
        writeLock = rwl.writeLock();
        readLock = rwl.readLock();
        handlers = new ArraySet<>(2);
        AthenaAnalytics.init(GameCoreInitializer.getApp(), GameCoreInitializer.get().channel, 3622, false, false);
        //主动 init 一次
        AthenaAnalytics.getInstance(3622);
    }

    public static void addDefaultHandler(EventDefaultHandler handler) {
        AthenaHelper helper = getInstance();
        // A null handler is ignored, but the call has still created the singleton above.
        if (handler != null) {
            helper.writeLock.lock();
            helper.handlers.add(handler);
            helper.writeLock.unlock();
        }
    }

    public static DataBuild sendEvent(String eventName) {
        return new DataBuild(eventName);
    }

    static void dispatchEvent(AthenaHelper helper, String eventName, DataBuild dataBuild) {
        // Example: flags 6 (app key and net) gives 6 & 57 = 0, so the event is sent on the calling
        // thread; flags 17 on the main thread gives 17 & 57 = 17 and the event is posted to the
        // executor.
        boolean shouldRunOnThread = (dataBuild.flags & 57) != 0 && Thread.currentThread() == Looper.getMainLooper().getThread();
        if (shouldRunOnThread) {
            GameCoreInitializer.get().executor.execute(new AthenaDispatchTask(helper, eventName, dataBuild));
        } else {
            helper.sendEventInternal(eventName, dataBuild);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the second read inside the lock stops two threads from both constructing
     * one.
     */
    private static AthenaHelper getInstance() {
        AthenaHelper result = instance;
        if (result == null) {
            synchronized (AthenaHelper.class) {
                result = instance;
                if (result == null) {
                    instance = result = new AthenaHelper();
                }
            }
        }
        return result;
    }

    final void sendEventInternal(String eventName, @NonNull DataBuild dataBuild) {
        readLock.lock();
        try {
            // Handlers run first, so any value they put under app_key, net, uid or uuid is
            // replaced by the fields added below.
            int handlerSize = handlers.size();
            if (handlerSize > 0) {
                for (int i = 0; i < handlerSize; i++) {
                    EventDefaultHandler handler = handlers.valueAt(i);
                    if (handler != null) {
                        handler.handle(dataBuild);
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
        if ((dataBuild.flags & 2) != 0) {
            dataBuild.putString("app_key", GameCoreInitializer.get().appKey);
        }
        if ((dataBuild.flags & 4) != 0) {
            dataBuild.putString("net", NetStateSync.getNetGeneralName());
        }
        // Shared by the uuid and uid steps, so flags 17 costs one account lookup and both keys get
        // the same uid; a null account or empty uid adds neither key.
        AccountInfo accountInfo = null;
        if ((dataBuild.flags & 16) != 0) {
            accountInfo = AccountHelper.getAccountInfo();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                dataBuild.putString("uuid", accountInfo.uid);
            }
        }
        if ((dataBuild.flags & 1) != 0) {
            if (accountInfo == null) {
                accountInfo = AccountHelper.getAccountInfo();
            }
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                dataBuild.putString("uid", accountInfo.uid);
            }
        }
        Bundle params = dataBuild.params;
        Log.d("AthenaLog", "sendEventInternal()-> TEST = false , Loggable = " + Log.isLoggable("AthenaLog", Log.DEBUG));
        if (Log.isLoggable("AthenaLog", Log.DEBUG)) {
            Log.d("AthenaLog", "sendEvent()-> eventName = " + eventName + " , trackData = " + params);
        }
        GameAnalytics.tracker(params);
    }

}
