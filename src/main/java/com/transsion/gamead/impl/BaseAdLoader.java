/*
 * Holds the retry state that concrete ad loaders share. A subclass implements loadAd, calls
 * startLoading, and then calls onLoadSucceeded or onLoadFailed. While the network is up, a failure
 * is retried up to three times, 30 seconds apart, through retryRunnable on GameCoreInitializer's
 * handler. While the state is -1, a NetStateObserver is added so that loading starts again once
 * the network returns. Success and cancelLoad remove that observer, and cancelLoad also drops any
 * pending retry.
 */
package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

public abstract class BaseAdLoader {
    final String logTag;
    /**
     * Counts failures in the current round. It is reset to 0 on success, on the final failure and
     * on cancel.
     */
    private int retryCount = 0;
    protected GameAdLoadListener loadListener;
    protected GameAdShowListener showListener;
    boolean loading = false;
    /**
     * Retries go back through loadAd, so a retried attempt ends in onLoadSucceeded or onLoadFailed
     * like the first one.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            GameSDKUtils.logger.debug(logTag + " Ad load failed, try again. " + getClass().getSimpleName() + " try " + retryCount);
            loadAd();
        }
    };

    public BaseAdLoader(String logTag) {
        this.logTag = logTag;
    }


    /**
     * Set and cleared only under synchronized(this). While it is non-null, an observer is
     * registered or its add task is already posted.
     */
    private volatile Observer<Integer> netStateObserver;

    /**
     * The field is cleared under the lock, and removal of the captured observer is posted to the
     * same handler as AddNetObserverTask. Handler tasks run in order, so a removal cannot run
     * before its add.
     */
    private void removeNetStateObserver() {
        synchronized (this) {
            final Observer<Integer> observer = netStateObserver;
            if (observer == null) {
                GameSDKUtils.logger.debug(logTag + " removeNetStateObserver()-> never add net observer");
                return;
            }
            netStateObserver = null;
            GameCoreInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    GameSDKUtils.logger.debug(logTag + " run()-> remove net observer");
                    NetStateSync.getNetStateLiveData().removeObserver(observer);
                }
            });
        }
    }

    protected abstract void loadAd();

    public void startLoading() {
        loading = true;
        GameSDKUtils.logger.info(this.getClass().getSimpleName() + " isLoading is true");
    }

    public void onLoadSucceeded() {
        removeNetStateObserver();
        retryCount = 0;
        loading = false;
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    public void cancelLoad() {
        removeNetStateObserver();
        retryCount = 0;
        GameCoreInitializer.get().handler.removeCallbacks(retryRunnable);
    }

    public boolean isLoading() {
        // This also reports true while a retry is waiting, because retryCount stays non-zero
        // between a failure and the next loadAd.
        return loading || retryCount!=0;
    }

    public void onLoadFailed(int result,String message) {
        // Retry up to 3 times while the network is available, otherwise report the failure
        final int netState = NetStateSync.getNetState();
        boolean retry = false;
        // For example, failures with retryCount 0, 1 and 2 each schedule a retry. The fourth
        // failure sees 3, reports onAdFailedToLoad and resets the count. That makes four attempts
        // in total.
        if (retryCount < 3 && netState != -1) {
            retry = true;
        }
        retryCount++;
        if (retry) {
            GameSDKUtils.logger.debug(logTag + " Ad load failed, try after 30000 try times " + retryCount);
            GameCoreInitializer.get().handler.postDelayed(retryRunnable, 30000L);
        } else {
            retryCount = 0;
            if (loadListener != null) {
                loadListener.onAdFailedToLoad(result, message);
            }
            GameSDKUtils.logger.debug(logTag + " Ad load failed, finished");
        }
        // loading is cleared on both paths, so NetStateObserver and NetStateRetryTask can start a
        // new load.
        loading = false;

        // While offline, watch the net state so loading resumes once the network is back
        synchronized (this) {
            if (NetStateSync.getNetState() != -1) {
                return;
            }
            // Only one observer is kept per loader, however many offline failures happen.
            if (netStateObserver != null) {
                GameSDKUtils.logger.debug(logTag + " addNetStateObserver()-> ever add observer");
            } else {
                // The observer records the net state at the moment of failure, so
                // NetStateRetryTask can skip updates where the state has not changed.
                netStateObserver =  new NetStateObserver(this, NetStateSync.getNetState());
                GameCoreInitializer.get().handler.post(new AddNetObserverTask(this, netStateObserver));
            }
        }
    }
}
