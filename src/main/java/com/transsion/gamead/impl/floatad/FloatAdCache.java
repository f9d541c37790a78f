/*
 * Pairs the image files in the app's float_image folder with the ad list it shares with AdCache,
 * and picks which ad to show. syncFromDisk rebuilds every tier from that folder and deletes files
 * that no ad refers to. pickNextAd serves from the first non-empty tier and moves a picked unshown
 * ad into its shown tier. A one-thread scheduler downloads images for free ads one at a time,
 * chaining the next download after each result. The chain stops when P0 holds 20 ads or no free ad
 * remains, and then expired images are trimmed. Steps that delete ads or set a showed flag save
 * the list through the owner's AdCache.
 */
package com.transsion.gamead.impl.floatad;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.impl.floatad.AdCache.FloatAdListener;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sorts ads into tiers by their expired and showed flags. P0 readyAds are fresh and unshown, P1
 * expiredAds are expired and unshown, P2 shownAds are fresh and shown, and P3 expiredShownAds are
 * expired and shown. freeAds are non-expired ads with no image yet.
 */
public class FloatAdCache {
    /**
     * This is the very list AdCache calls cachedAds, so removing an ad here also removes it from
     * the saved list.
     */
    private final List<AdInfo> allAds;
    /**
     * Cast to FloatAdOwner to reach the AdCache, which supplies saveCache and the listener list.
     */
    private final AdOwner owner;
    List<AdInfo> readyAds = new ArrayList();
    List<AdInfo> expiredAds = new ArrayList();
    List<AdInfo> shownAds = new ArrayList();
    List<AdInfo> expiredShownAds = new ArrayList();
    List<AdInfo> freeAds = new ArrayList();
    /**
     * Holds the ads whose image file was found in the last sync. Deletions drop ads from here and
     * from their tier.
     */
    List<AdInfo> matchedAds = new ArrayList();
    /**
     * Counts consecutive download failures. The next delay is this count times 5 s; for example, a
     * third failure in a row waits 15 s. A success resets it.
     */
    int downloadFailCount = 0;
    /**
     * True while a download chain is scheduled. pickNextAd and syncFromDisk start a new chain only
     * when it is false.
     */
    boolean caching = false;
    /**
     * A single thread, so scheduled downloads start one after another.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public FloatAdCache(List<AdInfo> cachedAds, AdOwner owner) {
        this.allAds = cachedAds;
        this.owner = owner;
    }

    // Deletes cached images from P3, then P1, while free space on the data partition is below 500K.
    static void ensureFreeSpace(FloatAdCache adCache) {
        // Skips the check while P0 already holds 20 or more ads.
        if (adCache.readyAds.size() >= 20) {
            return;
        }
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are block size times available blocks. For example, 4096 × 100 = 409600,
        // which is below 512000, so deletion begins.
        long freeSize = blockSize * availableBlocks;
        boolean nothingDeleted = true;
        // Stops once space reaches 512000 bytes or both expired tiers are empty. A failed file
        // delete breaks out and leaves that ad listed.
        while (freeSize < 512000 && (adCache.expiredShownAds.size() > 0 || adCache.expiredAds.size() > 0)) {
            AdInfo willDelete = null;
            if (adCache.expiredShownAds.size() > 0) {
                // Always takes the last entry, so the order set by the sync in syncFromDisk
                // decides which image goes first.
                willDelete = adCache.expiredShownAds.get(adCache.expiredShownAds.size() - 1);
                if (!willDelete.imageFile.delete()) {
                    break;
                }
                adCache.expiredShownAds.remove(willDelete);
            } else if (adCache.expiredAds.size() > 0) {
                willDelete = adCache.expiredAds.get(adCache.expiredAds.size() - 1);
                if (!willDelete.imageFile.delete()) {
                    break;
                }
                adCache.expiredAds.remove(willDelete);
            }
            adCache.matchedAds.remove(willDelete);
            adCache.allAds.remove(willDelete);
            GameSDKUtils.logger.debug("Float: free space < 500K, delete " + willDelete);
            adCache.logStatus();
            nothingDeleted = false;
            // Measures again after each deletion so the loop ends as soon as enough space is free.
            File root2 = Environment.getDataDirectory();
            StatFs stat2 = new StatFs(root2.getPath());
            long blockSize2 = stat2.getBlockSize();
            long availableBlocks2 = stat2.getAvailableBlocks();
            freeSize = blockSize2 * availableBlocks2;
        }
        // Saves only when at least one ad was removed.
        if (!nothingDeleted) {
            ((FloatAdOwner) adCache.owner).adCache.saveCache();
        }
    }

    private void logStatus() {
        GameSDKUtils.logger.debug("Float: P0:" + this.readyAds.size() + " P1:" + this.expiredAds.size() + " P2:" + this.shownAds.size() + " P3:" + this.expiredShownAds.size() + " Free:" + this.freeAds.size());
    }

    /**
     * Checks P0, P1, P2 and P3 in that order and picks a random entry from the first non-empty
     * one. A P0 pick sets showed and moves to P2; a P1 pick moves to P3; P2 and P3 picks stay put.
     * With all four empty it returns null.
     */
    public AdInfo pickNextAd() {
        AdInfo next;
        int rand;
        if (this.readyAds.size() > 0) {
            rand = new Random().nextInt(this.readyAds.size());
            next = this.readyAds.get(rand);
            GameSDKUtils.logger.info("Float: show on P0 image, rand index " + rand);
            next.showed = true;
            this.shownAds.add(next);
            this.readyAds.remove(next);
        } else if (this.expiredAds.size() > 0) {
            rand = new Random().nextInt(this.expiredAds.size());
            next = this.expiredAds.get(rand);
            GameSDKUtils.logger.info("Float: show on P1 image, rand index " + rand);
            next.showed = true;
            this.expiredShownAds.add(next);
            this.expiredAds.remove(next);
        } else if (this.shownAds.size() > 0) {
            rand = new Random().nextInt(this.shownAds.size());
            next = this.shownAds.get(rand);
            GameSDKUtils.logger.info("Float: show on P2 image, rand index " + rand);
        } else if (this.expiredShownAds.size() > 0) {
            rand = new Random().nextInt(this.expiredShownAds.size());
            next = this.expiredShownAds.get(rand);
            GameSDKUtils.logger.info("Float: show on P3 image, rand index " + rand);
        } else {
            next = null;
        }
        logStatus();
        // A pick can bring P0 below 20, so an idle cache restarts downloading after 5 s.
        if (!this.caching) {
            scheduleDownload(5);
        }
        // Saves the changed showed flag. Nothing is saved when no ad was returned.
        if (next != null) {
            ((FloatAdOwner) this.owner).adCache.saveCache();
        }
        return next;
    }

    public void syncFromDisk() {
        // Every tier is rebuilt from scratch, so ads downloaded since the last sync are placed
        // again from their files.
        this.readyAds.clear();
        this.expiredAds.clear();
        this.shownAds.clear();
        this.expiredShownAds.clear();
        this.freeAds.clear();
        this.matchedAds.clear();
        List<File> exists = FileLister.listFiles(CoreUtil.getContext().getFilesDir().toString() + File.separator + "float_image", new ArrayList(), null);
        if (exists != null && exists.size() > 0) {
            try {
                // Sorted with FileAgeComparator. If the sort throws, the error is printed and the
                // listing order is kept.
                Collections.sort(exists, new FileAgeComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Iterator<File> fileIterator = exists.iterator();
        while (fileIterator.hasNext()) {
            File file = fileIterator.next();
            boolean matched = false;
            Iterator<AdInfo> adIterator = this.allAds.iterator();
            while (true) {
                if (!adIterator.hasNext()) {
                    break;
                }
                AdInfo item = adIterator.next();
                // A file matches an ad whose image URL ends in that file name; for example,
                // …/img/a.png matches a.png. The first matching ad wins.
                Uri uri = Uri.parse(item.imageUrl);
                String urlEndName = uri.getLastPathSegment();
                if (file.getName().equals(urlEndName)) {
                    item.cached = true;
                    item.imageFile = file;
                    this.matchedAds.add(item);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                // Files that no ad refers to are deleted, so the folder only holds images for
                // listed ads.
                GameSDKUtils.logger.info("Float: no matched ad info, the image file is deleted. " + file.getName());
                file.delete();
            }
        }
        GameSDKUtils.logger.info("Float: all cached image " + this.matchedAds.size());
        for (AdInfo ad : this.allAds) {
            // Free ads have no cached image and are not expired. Only these are downloaded.
            if (!ad.cached && !ad.expired) {
                this.freeAds.add(ad);
            }
        }
        for (AdInfo ad : this.matchedAds) {
            // Expired and shown goes to P3, neither flag to P0, expired only to P1, and shown only
            // to P2.
            if (ad.expired && ad.showed) {
                this.expiredShownAds.add(ad);
            } else if (!ad.expired && !ad.showed) {
                this.readyAds.add(ad);
            } else if (ad.expired) {
                this.expiredAds.add(ad);
            } else {
                this.shownAds.add(ad);
            }
        }
        GameSDKUtils.logger.debug("Float: ImageSyncService beginSync.");
        GameSDKUtils.logger.debug("Float: available ad list that has no cache image. " + this.freeAds.size());
        logStatus();
        if (!this.caching) {
            GameSDKUtils.logger.debug("Float: begin cahe image.");
            // Starts downloading right away when no chain is running.
            scheduleDownload(0);
        }
    }

    // Keeps P1 + P3 at no more than 100 images, deleting the tail of the list with the older file first.
    private void evictExtraCache() {
        boolean deleted = false;
        // Example: 60 in P1 plus 45 in P3 gives 105, so five images are removed, unless a delete
        // fails.
        while (this.expiredAds.size() + this.expiredShownAds.size() > 100) {
            long expiredFileTime = 0;
            long expiredShownFileTime = 0;
            if (this.expiredAds.size() > 0) {
                List<AdInfo> list = this.expiredAds;
                expiredFileTime = list.get(list.size() - 1).imageFile.lastModified();
            }
            if (this.expiredShownAds.size() > 0) {
                List<AdInfo> list2 = this.expiredShownAds;
                expiredShownFileTime = list2.get(list2.size() - 1).imageFile.lastModified();
            }
            AdInfo willDelete;
            // Compares the last entry of each tier by file time. P1's entry is deleted only when
            // its time is non-zero and older; otherwise P3's entry goes. A time of 0 for P3, as
            // when it is empty, ends the loop.
            if (expiredFileTime != 0 && expiredFileTime < expiredShownFileTime) {
                List<AdInfo> list = this.expiredAds;
                willDelete = list.get(list.size() - 1);
                if (!willDelete.imageFile.delete()) {
                    break;
                }
                this.expiredAds.remove(willDelete);
            } else {
                if (expiredShownFileTime == 0) {
                    break;
                }
                List<AdInfo> list2 = this.expiredShownAds;
                willDelete = list2.get(list2.size() - 1);
                if (!willDelete.imageFile.delete()) {
                    break;
                }
                this.expiredShownAds.remove(willDelete);
            }
            this.matchedAds.remove(willDelete);
            this.allAds.remove(willDelete);
            GameSDKUtils.logger.debug("Float: P1 + P3 size > 100, delete " + willDelete);
            logStatus();
            deleted = true;
        }
        if (deleted) {
            ((FloatAdOwner) this.owner).adCache.saveCache();
        }
    }

    /**
     * Ends the chain, clearing caching and trimming expired images, when P0 has 20 ads or no free
     * ad remains. Otherwise it marks caching and schedules one download after the given delay.
     */
    private void scheduleDownload(final int delaySecond) {
        if (this.readyAds.size() >= 20) {
            this.caching = false;
            GameSDKUtils.logger.debug("Float: " + this.readyAds.size() + " images are not shown. stop cache");
            evictExtraCache();
            return;
        }
        if (this.freeAds.size() <= 0) {
            this.caching = false;
            GameSDKUtils.logger.debug("Float: no available ad to cache image.");
            evictExtraCache();
            return;
        }
        this.caching = true;
        this.scheduler.schedule(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Picks a random free ad.
                int rand = new Random().nextInt(FloatAdCache.this.freeAds.size());
                final AdInfo ad = FloatAdCache.this.freeAds.get(rand);
                GameSDKUtils.logger.debug("Float: begin download. after delay " + delaySecond + " seconds. " + ad.toString());
                Iterator<FloatAdListener> it2 = ((FloatAdOwner) FloatAdCache.this.owner).adCache.listeners.iterator();
                while (it2.hasNext()) {
                    FloatAdListener listener = it2.next();
                    listener.onDownloadStart(ad);
                }
                AdFileDownloader.getInstance().download(ad.imageUrl, "float_image", new AdFileDownloader.DownloadListener() {
                    @Override
                    public void onDownloadSuccess(String url, File file) {
                        // P0 may have filled while the file was downloading, so the cap is checked
                        // again.
                        if (FloatAdCache.this.readyAds.size() < 20) {
                            GameSDKUtils.logger.debug("Float: image download success. " + url);
                            boolean isImage = true;
                            String realPath = file.getPath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(realPath, options);
                            // Decodes only the bounds; BitmapFactory leaves outWidth at -1 when
                            // the file cannot be decoded.
                            if (options.outWidth == -1) {
                                isImage = false;
                            }
                            // The ad leaves freeAds in both cases, so a file that is not an image
                            // is not fetched again in this session.
                            FloatAdCache.this.freeAds.remove(ad);
                            if (isImage) {
                                ad.imageFile = file;
                                // Added at the front of P0.
                                FloatAdCache.this.readyAds.add(0, ad);
                            } else {
                                file.delete();
                                GameSDKUtils.logger.debug("Float: the file is not image, remove this float ad.");
                            }
                            FloatAdCache.this.logStatus();
                            FloatAdCache.this.scheduleDownload(5);
                            FloatAdCache.this.logStatus();
                            Iterator<FloatAdListener> it2 = ((FloatAdOwner) FloatAdCache.this.owner).adCache.listeners.iterator();
                            // onCacheUpdated fires only when a real image was stored.
                            while (isImage && it2.hasNext()) {
                                FloatAdListener host = it2.next();
                                host.onCacheUpdated();
                            }
                            Iterator<FloatAdListener> it3 = ((FloatAdOwner) FloatAdCache.this.owner).adCache.listeners.iterator();
                            while (it3.hasNext()) {
                                FloatAdListener host2 = it3.next();
                                host2.onDownloadResult(ad, isImage, isImage ? "success" : "not image");
                            }
                        } else {
                            // P0 filled up during the download: caching stops as it does before one.
                            FloatAdCache.this.scheduleDownload(5);
                        }
                        // Free space is checked after every successful download, even when P0 was
                        // already full.
                        FloatAdCache.ensureFreeSpace(FloatAdCache.this);
                        FloatAdCache.this.downloadFailCount = 0;
                    }

                    @Override
                    public void onDownloadFailed(String url, String msg) {
                        // The failed ad stays in freeAds and can be picked again.
                        FloatAdCache.this.downloadFailCount++;
                        Iterator<FloatAdListener> it2 = ((FloatAdOwner) FloatAdCache.this.owner).adCache.listeners.iterator();
                        while (it2.hasNext()) {
                            FloatAdListener host = it2.next();
                            host.onDownloadResult(ad, false, msg);
                        }
                        GameSDKUtils.logger.debug("Float: image download failed. wait " + (FloatAdCache.this.downloadFailCount * 5) + " seconds. " + url);
                        // The wait grows by 5 s with each consecutive failure and is not capped.
                        FloatAdCache.this.scheduleDownload(FloatAdCache.this.downloadFailCount * 5);
                    }
                });
            }
        }, delaySecond, TimeUnit.SECONDS);
    }
}
