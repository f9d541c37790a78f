/*
 * Uploads the app key, the package name and the signature SHA-256 from SignatureHelper to a
 * server, and records success as a fixed marker in encrypted shared preferences. requestUploadSign
 * uses the same state scheme as ChannelHelper. syncState guards one request at a time, a failure
 * registers a net-state observer, and up to five finishes retry directly while the network state
 * isn't -1. getUploadSign returns the stored marker and starts an upload when none is found.
 */
package com.transsion.gamecore.apihelper;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.transsion.core.CoreUtil;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.api.SignUploadApi;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.UploadSignInfo;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SignatureHelper;

@SuppressLint("ApplySharedPref")
public class SignUploadHelper {
    /**
     * Holds the stored marker and is reloaded from "sp.key.signupload" only while empty;
     * requestUploadSign writes to storage, not to this field.
     */
    private static String uploadSign;
    /**
     * Counts the uploads that have finished in this process and is never reset; it caps direct
     * retries at five.
     */
    private static int syncCount;
    // 0 = idle, 1 = uploading, 2 = uploaded
    private static volatile int syncState;
    private static volatile Observer<Integer> uploadObserver;

    static void removeSignUploadObserver() {
        synchronized ("SignUploadHelper") {
            if (uploadObserver != null) {
                // Take the instance before clearing the field, so the posted task removes that
                // same observer.
                Observer<Integer> observer = uploadObserver;
                uploadObserver = null;
                GameCoreInitializer.get().handler.post(new RemoveSignUploadObserverTask(observer));
            }
        }
    }

    static void addSignUploadObserver() {
        synchronized ("SignUploadHelper") {
            if (uploadObserver == null) {
                uploadObserver = new SignUploadObserver();
                GameCoreInitializer.get().handler.post(new AddSignUploadObserverTask(uploadObserver));
            }
        }
    }

    /**
     * True while uploading or after success, so SignUploadObserver does not start another upload.
     */
    static boolean isSynced() {
        return syncState != 0;
    }

    /**
     * Returns null or empty when no marker is stored, after calling requestUploadSign, which
     * returns at once if an upload is running or has succeeded. Throws IllegalStateException when
     * called with the class lock held.
     */
    public static String getUploadSign() {
        if (Thread.holdsLock(SignUploadHelper.class)) {
            throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
        }
        synchronized (SignUploadHelper.class) {
            String c = null;
            synchronized (SignUploadHelper.class) {
                if (TextUtils.isEmpty(uploadSign)) {
                    uploadSign = EncryptedSpUtil.getSecuritySp().getString("sp.key.signupload", null);
                }
                c = uploadSign;
            }
            if (TextUtils.isEmpty(c)) {
                requestUploadSign();
            } else {
                GameSDKUtils.logger.debug("Get UploadSign from storage is " + c);
            }
            return c;
        }
    }

    public static void requestUploadSign() {

        synchronized (SignUploadHelper.class) {
            // Only the caller that finds state 0 goes on to upload.
            if (syncState != 0) {
                return;
            }
            syncState = 1;
        }
        GameCoreInitializer initializer = GameCoreInitializer.get();
        UploadSignInfo uploadSignInfo = new UploadSignInfo();
        uploadSignInfo.appKey = initializer.appKey;
        uploadSignInfo.sha256 = SignatureHelper.getSignatureSha256(CoreUtil.getContext());
        uploadSignInfo.packageName = CoreUtil.getContext().getPackageName();

        final GcmEncryptResult result = DataParse.requestFormat(uploadSignInfo);
        // A formatting failure frees the state without counting an attempt.
        if (result == null) {
            syncState = 0;
            return;
        }

        GameSDKUtils.logger.debug("sha256 " + uploadSignInfo.sha256);
        RetrofitHelper.create(SignUploadApi.class).uploadSign(result.requestFormat).enqueue(new EncryptCB<String>() {
            private boolean success;

            @Override
            public void onResult(boolean ok, int status, @Nullable String result) {
                // The reply content is not kept; any non-null result with ok stores the "success"
                // marker.
                if (ok && result != null) {
                    success = true;
                    if (Thread.holdsLock(SignUploadHelper.class)) {
                        throw new IllegalStateException("\u5373\u5c06\u8fdb\u5165\u5806\u6808\u6ea2\u51fa\u5566");
                    }
                    synchronized (SignUploadHelper.class) {
                        EncryptedSpUtil.getSecuritySp()
                                .edit().putString("sp.key.signupload", "success").commit();
                    }
                    GameSDKUtils.logger.debug("sync channel successfully, new channel is " + result);
                }
            }

            @Override
            public void onFinish(int state, boolean ok) {
                syncCount++;
                // State 2 stops every later request; state 0 lets the retry below and the observer
                // try again.
                syncState = success ? 2 : 0;
                if (success) {
                    removeSignUploadObserver();
                } else {
                    addSignUploadObserver();
                }
                // Example: with the network up, failures one to four each start another upload;
                // the fifth finish makes syncCount 5 and no direct retry follows.
                if (syncCount < 5) {
                    if (NetStateSync.getNetState() != -1) {
                        requestUploadSign();
                    }
                }
                GameSDKUtils.logger.debug("sync channel result is " + ok);
            }
        });
    }
}
