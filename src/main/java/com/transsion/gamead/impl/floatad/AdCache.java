/*
 * Keeps the stored list of float ads and refreshes it from an AdRequester one page at a time. Each
 * page is added to fetchedAds. When the count reaches the reported total, or a page comes back
 * empty, handleLoadResult merges fetchedAds into cachedAds by id, saves the list to shared
 * preferences and has FloatAdCache rescan its image files. A load reported with total -1 is
 * retried every 30 seconds, up to three times, through retryTask on the core handler. It also adds
 * a net-state observer so a network change can start another request, and a successful load
 * cancels both.
 */
package com.transsion.gamead.impl.floatad;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.statistics.track.AdListTracker;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AdCache {
    /**
     * Counts consecutive failed loads. It is static, so every callback shares it, and it goes back
     * to 0 after a success or after the retries give up.
     */
    public static int retryCount;
    /**
     * Set by requestAds before the load is queued and cleared at the start of onLoaded. While it
     * is true, requestAds returns early and the net-state path does not retry.
     */
    static boolean requesting;
    private static AdCache instance;
    /**
     * Non-null from the moment adding an observer is queued until removing it is queued. Read and
     * written under the instance monitor.
     */
    private volatile Observer<Integer> netStateObserver;
    private final ReentrantReadWriteLock.WriteLock lock;
    private List<AdInfo> fetchedAds;
    /**
     * The same list object becomes FloatAdCache's allAds, so ads deleted there also drop out of
     * what saveCache writes.
     */
    private List<AdInfo> cachedAds;
    private FloatAdCache imageCache;
    /**
     * Starts at 1 and grows by one for each handled page. It is passed to the requester as its
     * offset argument.
     */
    private int pageIndex;
    private final int pageSize;
    /**
     * Holds the last reported total and stays 0 until the first handled result, which keeps
     * tryRequestMore requesting.
     */
    private int totalCount;
    private final AdRequester requester;
    List<FloatAdListener> listeners;
    Runnable retryTask;

    public interface AdRequester {
        void loadFloatAds(LoadCallback callback, int offset, int limit);
    }

    public interface FloatAdListener {
        void onDownloadStart(AdInfo ad);

        void onDownloadResult(AdInfo ad, boolean success, String msg);

        void onCacheUpdated();
    }

    public interface LoadCallback<T> {
    }

    /**
     * Order matters here. loadCache replaces cachedAds, and FloatAdCache is built last so it wraps
     * the loaded list.
     */
    private AdCache(@NonNull AdRequester requester, int pageSize) {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        lock.readLock();
        this.lock = lock.writeLock();
        this.fetchedAds = new ArrayList();
        this.cachedAds = new ArrayList();
        this.pageIndex = 1;
        this.totalCount = 0;
        this.listeners = new ArrayList();
        this.retryTask = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (AdCache.this.tryRequestMore()) {
                    GameSDKUtils.logger.info("Float: Ad load failed, try again. " + AdRequestCallback.class.getSimpleName() + " try " + AdCache.retryCount);
                }
            }
        };
        this.requester = requester;
        this.pageSize = pageSize;
        loadCache();
        requestAds();
        this.imageCache = new FloatAdCache(this.cachedAds, new FloatAdOwner(this));
    }

    /**
     * Does nothing when there is no requester or a request is outstanding. Otherwise it runs the
     * load on the single-thread pool with the current page and the configured page size.
     */
    final void requestAds() {
        if (this.requester == null) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                AdCache.this.requester.loadFloatAds(new AdRequestCallback(AdCache.this), AdCache.this.pageIndex, AdCache.this.pageSize);
            }
        });
    }

    /**
     * Holds the cache weakly, so a response that arrives after the cache is gone is dropped
     * without touching any state.
     */
    public static class AdRequestCallback implements LoadCallback {
        private final WeakReference<AdCache> cacheRef;

        public AdRequestCallback(AdCache cache) {
            this.cacheRef = new WeakReference<>(cache);
        }

        public void onLoaded(Integer errorCode, List list, int total) {
            AdCache cache = cacheRef.get();
            if (cache == null) {
                return;
            }
            // Cleared first so that the retry task and the net observer can issue a new request.
            AdCache.requesting = false;
            if (total == -1) {
                int i = AdCache.retryCount + 1;
                AdCache.retryCount = i;
                // Example: three failures in a row raise retryCount to 1, 2 and 3, and each
                // schedules retryTask 30 s later. The fourth failure, or any failure while the net
                // state is -1, ends the retries and resets the count.
                if (i <= 3 && NetStateSync.getNetState() != -1) {
                    GameSDKUtils.logger.info("Float: Ad request failed, try after 30000 try times " + AdCache.retryCount);
                    GameCoreInitializer.get().handler.postDelayed(AdCache.getInstance().retryTask, 30000L);
                } else {
                    GameSDKUtils.logger.info("Float: try finished and still failed.");
                    // handleLoadResult ignores a total of -1, so this call leaves the lists
                    // unchanged.
                    AdCache.handleLoadResult(cache, this, errorCode, list, total);
                    AdCache.retryCount = 0;
                    GameCoreInitializer.get().handler.removeCallbacks(AdCache.getInstance().retryTask);
                }
                // Added after every failure, including the last one, so a later network change can
                // still start a request.
                addNetStateObserver(AdCache.getInstance());
            } else {
                AdCache.handleLoadResult(cache, this, errorCode, list, total);
                AdCache.retryCount = 0;
                GameCoreInitializer.get().handler.removeCallbacks(AdCache.getInstance().retryTask);
                removeNetStateObserver(AdCache.getInstance());
            }
        }
    }

    /**
     * Non-release product ids write to the plain "float_list" preferences and release ones to the
     * encrypted preferences, under the key that loadCache reads.
     */
    final void saveCache() {
        String contents = new Gson().toJson(this.cachedAds);
        if (!GameCoreInitializer.get().productId().equals("release")) {
            SharedPreferencesUtil.getInstance("float_list").putString("sp.key.image.list", contents);
        } else {
            EncryptedSpUtil.getSecuritySp().edit().putString("sp.key.image.list", contents).apply();
        }
    }

    /**
     * Appends one page to fetchedAds. Once all totalCount items are in, or a page is empty, it
     * merges them into cachedAds, saves, and resyncs the images. A total of -1 is ignored.
     */
    static void handleLoadResult(AdCache store, LoadCallback callback, Integer errorCode, List result, int total) {
        if (total == -1) {
            return;
        }
        store.totalCount = total;
        int maxIndex = result == null ? 0 : result.size();
        // The lock covers the append and the page counter; the merge below runs without it.
        store.lock.lock();
        for (int i = 0; i < maxIndex; i++) {
            if (result.get(i) != null) {
                store.fetchedAds.add((AdInfo) result.get(i));
            } else {
                GameSDKUtils.logger.warn("Float: add item is null. index is " + i);
            }
        }
        store.pageIndex++;
        store.lock.unlock();
        // Merging waits until the last page has arrived. A page with no ads ends the list too, as
        // when the server has none (total 0).
        if (maxIndex > 0 && store.tryRequestMore()) {
            return;
        }
        // Mark every stored ad as expired, then revive the ones the server still returns.
        Iterator<AdInfo> storedIterator = store.cachedAds.iterator();
        while (storedIterator.hasNext()) {
            storedIterator.next().expired = true;
        }
        Iterator<AdInfo> remoteIterator = store.fetchedAds.iterator();
        while (remoteIterator.hasNext()) {
            AdInfo remote = remoteIterator.next();
            AdInfo local = null;
            Iterator<AdInfo> localIterator = store.cachedAds.iterator();
            while (true) {
                if (!localIterator.hasNext()) {
                    break;
                }
                AdInfo ad = localIterator.next();
                // Ads are matched by id. A match keeps the stored object in place, updates it
                // through clone(remote) and clears its expired flag.
                if (remote.id.equals(ad.id)) {
                    ad.clone(remote);
                    local = ad;
                    local.expired = false;
                    break;
                }
            }
            if (local == null) {
                store.cachedAds.add(remote);
            }
        }
        store.saveCache();
        // Rescans the image folder against the merged list so the tiers reflect the new expired
        // flags.
        store.imageCache.syncFromDisk();
    }

    static void addNetStateObserver(AdCache store) {
        // Uses the same monitor as removeNetStateObserver. A second add while an observer is
        // pending or registered only logs.
        synchronized (store) {
            if (store.netStateObserver != null) {
                GameSDKUtils.logger.info("Float: addNetStateObserver()-> ever add observer");
            } else {
                NetStateSync.getNetState();
                NetStateObserver observer = new NetStateObserver(store);
                store.netStateObserver = observer;
                GameCoreInitializer.get().handler.post(new AddNetObserverTask(store, observer));
            }
        }
    }

    static void removeNetStateObserver(AdCache store) {
        synchronized (store) {
            Observer<Integer> observer = store.netStateObserver;
            if (observer != null) {
                store.netStateObserver = null;
                // The field is cleared before the detach is posted, so a new add can begin at
                // once.
                GameCoreInitializer.get().handler.post(new RemoveNetObserverTask(store, observer));
            }
        }
    }

    public static AdCache getInstance() {
        // Double-checked creation. The first caller builds a loader from the app key and the list
        // tracker, then a cache with page size 100.
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    FloatAdInfoLoader requester = new FloatAdInfoLoader(AdInitializer.get().getAppKey(), TrackerHelper.getTracker(AdListTracker.class));
                    instance = new AdCache(requester, 100);
                }
            }
        }
        return instance;
    }

    private void loadCache() {
        String data;
        if (!GameCoreInitializer.get().productId().equals("release")) {
            // Defaults to "[]", which parses to an empty list. An empty string returns early and
            // keeps the constructor's empty list.
            data = SharedPreferencesUtil.getInstance("float_list").getString("sp.key.image.list", "[]");
        } else {
            data = EncryptedSpUtil.getSecuritySp().getString("sp.key.image.list", "[]");
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<AdInfo>>() {
        }.getType();
        this.cachedAds = gson.fromJson(data, type);
        GameSDKUtils.logger.debug("Float: load()-> load float ad info form storage.  , size = " + this.cachedAds.size());
    }

    public boolean hasImages() {
        FloatAdCache c = this.imageCache;
        int count = c.readyAds.size() + c.expiredAds.size() + c.shownAds.size() + c.expiredShownAds.size();
        return count > 0;
    }

    /**
     * Example: with totalCount 250 and page size 100, after two pages 200 < 250, so it requests
     * again and returns true. After the third page 250 >= 250, so it returns false. A totalCount
     * of 0 always requests.
     */
    public boolean tryRequestMore() {
        int fetchedSize = this.fetchedAds.size();
        int i = this.totalCount;
        if (fetchedSize >= i && i != 0) {
            GameSDKUtils.logger.debug("Float: request finished.");
            return false;
        }
        requestAds();
        return true;
    }

    public void addListener(FloatAdListener listener) {
        this.listeners.add(listener);
    }

    public AdInfo getNextAd() {
        return this.imageCache.pickNextAd();
    }
}
